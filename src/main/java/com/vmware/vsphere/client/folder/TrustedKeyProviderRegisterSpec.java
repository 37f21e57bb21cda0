/*
 * Request to register key providers by id under a management type on one vCenter.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class TrustedKeyProviderRegisterSpec {

   public ManagedObjectReference vcReference;

   public String managementType;

   public String[] keyProviderIds;
}
