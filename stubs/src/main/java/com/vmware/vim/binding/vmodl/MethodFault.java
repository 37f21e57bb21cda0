// Stand-in of the management server API's fault: an unchecked exception.
package com.vmware.vim.binding.vmodl;

public class MethodFault extends RuntimeException {

   public MethodFault(String message) {
      super(message);
   }

   public MethodFault(String message, Throwable cause) {
      super(message, cause);
   }
}
