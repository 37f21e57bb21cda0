/*
 * Carries one key server's form fields together with the states shown for it. The server
 * certificate and the cluster certificate each have a CertStatus, an expiration date and the
 * seconds left before expiry. The provider status spec uses the nested CertStatus for its
 * certificate state.
 */
package com.vmware.vsphere.client.folder.keyServers;

import java.util.Date;

/**
 * A key server as shown to the user, with its connection and certificate states.
 */
public class KmipServerInfo {
   public String name;

   public String clusterName;

   public boolean useAsDefault;

   public String address;

   public int port;

   public String proxyAddress;

   public Integer proxyPort;

   public String username;

   /**
    * Held as a plain String, unlike the two certificate states, which use the CertStatus enum.
    */
   public String connectionStatus;

   public CertStatus serverCertificateStatus;

   public Date serverExpirationDate;

   public Integer serverSecondsBeforeExpiration;

   public CertStatus clusterCertificateStatus;

   public Date clusterExpirationDate;

   public Integer clusterSecondsBeforeExpiration;

   public String certificateErrorMessage;

   public enum CertStatus {
      NA, GOOD, ABOUT_TO_EXPIRE, EXPIRED, ERROR_RETRIEVING
   }

   public enum ConnectionStatus {
      RETRIEVING, CONNECTED, CLIENT_TRUST_SERVER, SERVER_TRUST_CLIENT, NO_TRUST_CONNECTION,
      ERROR_RETRIEVING
   }
}
