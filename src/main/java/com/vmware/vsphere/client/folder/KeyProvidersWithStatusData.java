/*
 * Key provider summaries plus a reference to the task that retrieves their status.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class KeyProvidersWithStatusData {
   public KeyProviderData[] keyProviderData;

   public ManagedObjectReference statusRetreivalTask;
}
