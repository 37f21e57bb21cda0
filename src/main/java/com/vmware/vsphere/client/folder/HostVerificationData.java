/*
 * Pairs a host reference with an SSL thumbprint.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class HostVerificationData {
   public ManagedObjectReference host;
   public String sslThumbprint;
}
