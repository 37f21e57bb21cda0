// Stand-in of a key provider (cluster of key servers) on the management server.
package com.vmware.vim.binding.vim.encryption;

public class KmipClusterInfo {
   public KeyProviderId clusterId;
   public KmipServerInfo[] servers;
   public boolean useAsDefault;
   public String managementType;

   public enum KmsManagementType {
      vCenter, nativeProvider
   }
}
