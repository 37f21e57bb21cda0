// Stand-in of the management server's fault for a missing privilege.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class NoPermission extends MethodFault {

   public NoPermission(String privilegeId) {
      super("Permission to perform this operation was denied: " + privilegeId);
   }
}
