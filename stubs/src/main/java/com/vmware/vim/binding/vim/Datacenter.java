// Stand-in of the management server's datacenter and its four folders.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface Datacenter extends ManagedEntity {
   ManagedObjectReference getVmFolder();

   ManagedObjectReference getHostFolder();

   ManagedObjectReference getNetworkFolder();

   ManagedObjectReference getDatastoreFolder();
}
