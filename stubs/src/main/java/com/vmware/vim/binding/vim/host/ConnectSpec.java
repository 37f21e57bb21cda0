// Stand-in of the management server's host connect spec.
package com.vmware.vim.binding.vim.host;

public class ConnectSpec {
   public String sslThumbprint;
}
