// Stand-in of the client platform's helper for faults and entity names.
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vmodl.MethodFault;

public class MixedUtil {

   /** The fault that caused the exception, else a fault that wraps it. */
   public static MethodFault getMethodFault(Exception exception) {
      for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
         if (cause instanceof MethodFault) {
            return (MethodFault) cause;
         }
      }
      return new MethodFault(exception.getMessage(), exception);
   }

   public static MethodFault getInvalidEntityFault() {
      return new MethodFault("The entity is not valid.");
   }

   public static String escapeVimEntityNameSpecialChars(String name) {
      return name.replace("%", "%25").replace("/", "%2f").replace("\\", "%5c");
   }
}
