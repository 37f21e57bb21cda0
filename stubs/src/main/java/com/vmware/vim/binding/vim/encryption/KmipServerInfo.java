// Stand-in of a key server's info on the management server.
package com.vmware.vim.binding.vim.encryption;

public class KmipServerInfo {
   public String name;
   public String address;
   public int port;
   public String userName;
   public String proxyAddress;
   public Integer proxyPort;
}
