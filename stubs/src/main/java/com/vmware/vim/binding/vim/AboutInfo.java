// Stand-in of the management server's about info.
package com.vmware.vim.binding.vim;

public class AboutInfo {
   public String version;
   public String osType;

   public String getOsType() {
      return osType;
   }
}
