package com.vmware.vsphere.client.folder.keyServers;

import com.vmware.vim.binding.vim.encryption.KmipServerInfo;

/**
 * The servers of a key provider whose certificates are retrieved, in the order they are answered.
 */
public class KeyProviderRetrieveServerCertificatesSpec {
   public String keyProviderId;

   public KmipServerInfo[] serversInfo;
}
