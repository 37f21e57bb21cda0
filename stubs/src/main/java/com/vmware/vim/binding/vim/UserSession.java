// Stand-in of a user session of the management server.
package com.vmware.vim.binding.vim;

public class UserSession {
   public String key;
   public String userName;
}
