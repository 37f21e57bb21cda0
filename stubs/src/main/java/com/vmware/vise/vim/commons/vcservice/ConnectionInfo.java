// Stand-in of the client platform's state of the connection to a server.
package com.vmware.vise.vim.commons.vcservice;

public class ConnectionInfo {
   public String errorCode;

   public String getErrorCode() {
      return errorCode;
   }
}
