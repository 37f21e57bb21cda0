/*
 * Names a key provider and one server whose certificate is fetched; serverInfo is the platform's
 * encryption KmipServerInfo type, not the class of that name in this package.
 */
package com.vmware.vsphere.client.folder.keyServers;

import com.vmware.vim.binding.vim.encryption.KmipServerInfo;

public class KmipRetrieveServerCertificateSpec {
   public String clusterName;

   public KmipServerInfo serverInfo;
}
