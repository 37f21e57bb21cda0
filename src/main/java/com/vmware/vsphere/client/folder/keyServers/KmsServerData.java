package com.vmware.vsphere.client.folder.keyServers;

/**
 * One key server of a key provider form. isUpdated marks a server that already exists.
 */
public class KmsServerData {
   public String name;

   public String address;

   public int port;

   public boolean isUpdated;
}
