// Stand-in of the management server's service instance.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;

public interface ServiceInstance extends ManagedObject {
   InternalServiceInstanceContent retrieveInternalContent();
}
