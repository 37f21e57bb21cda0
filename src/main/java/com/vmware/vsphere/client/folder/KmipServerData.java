/*
 * Describes one KMIP server: address, connection status and the expiry status of two certificates.
 */
package com.vmware.vsphere.client.folder;

public class KmipServerData {

   public String name;

   public String address;

   public int port;

   public String connectionStatus;

   public CertificateStatusExpDate serverExpDate;

   public CertificateStatusExpDate clusterExpDate;

   public String keyProviderName;
}
