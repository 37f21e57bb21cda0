package com.vmware.vsphere.client.folder.keyServers;

/**
 * A client certificate with its private key.
 */
public class KmipUpdateCertificatePrivateKeySpec {
   public String clusterName;

   public String certificate;

   public String privateKey;
}
