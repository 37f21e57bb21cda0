/*
 * Public-field holder for one server reference, a flag for its logs, and host references.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class VcLogBundleGenerationSpec {
   public ManagedObjectReference vcReference;
   public boolean includeVcLogs;
   public ManagedObjectReference[] hostReferences;
}
