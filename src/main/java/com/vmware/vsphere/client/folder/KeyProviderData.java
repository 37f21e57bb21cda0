/*
 * Summarizes one key provider: its servers, counts of disconnected servers and certificate issues,
 * default flag, and shared proxy and username settings.
 */
package com.vmware.vsphere.client.folder;

public class KeyProviderData {
   public String keyProviderName;

   public String managementType;

   public KmipServerData[] servers;

   public int serversNotConnectedCount;

   public int vcenterCertificateIssuesCount;

   public int serverCertificateIssuesCount;

   public boolean isDefaultKeyProvider;
   
   public boolean hasDiffOptionalSettings;

   public String proxyAddress;

   public Integer proxyPort;

   public String username;
}
