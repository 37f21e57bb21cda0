package com.vmware.vsphere.client.folder.keyServers;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * A key provider with its key servers. User name, proxy and password are shared by all servers.
 */
public class KeyProviderCreateSpec {
   public ManagedObjectReference vcReference;

   public String keyProviderId;

   public KmsServerData[] kmsServers;

   public String username;

   public String proxyAddress;

   public Integer proxyPort;

   public boolean isPasswordChanged;

   public String password;
}
