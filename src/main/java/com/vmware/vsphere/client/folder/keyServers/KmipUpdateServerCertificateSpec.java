/*
 * Holds one server certificate to trust for the named key provider.
 */
package com.vmware.vsphere.client.folder.keyServers;

public class KmipUpdateServerCertificateSpec {
   public String clusterName;

   public String certificate;
}
