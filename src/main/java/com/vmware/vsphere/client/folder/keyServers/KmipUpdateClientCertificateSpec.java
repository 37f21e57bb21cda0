/*
 * Holds a client certificate for a key provider and how the certificate was made.
 */
package com.vmware.vsphere.client.folder.keyServers;

public class KmipUpdateClientCertificateSpec {
   public String clusterName;

   public String certificate;

   public KmipCertificateType type;
}
