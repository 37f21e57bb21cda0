// Stand-in of the management server's spec of a key server of a key provider.
package com.vmware.vim.binding.vim.encryption;

public class KmipServerSpec {
   public KeyProviderId clusterId;
   public KmipServerInfo info;
   public String password;
}
