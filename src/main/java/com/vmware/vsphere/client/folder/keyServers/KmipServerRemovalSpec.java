/*
 * Names one key server inside a key provider for removal.
 */
package com.vmware.vsphere.client.folder.keyServers;

public class KmipServerRemovalSpec {
   public String clusterName;

   public String serverName;
}
