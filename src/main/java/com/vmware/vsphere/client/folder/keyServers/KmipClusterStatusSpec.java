package com.vmware.vsphere.client.folder.keyServers;

/**
 * Status of the default key provider.
 */
public class KmipClusterStatusSpec {
   public String name;

   public String connectionStatus;

   public KmipServerInfo.CertStatus certificateStatus;

   public boolean noPermission;
}
