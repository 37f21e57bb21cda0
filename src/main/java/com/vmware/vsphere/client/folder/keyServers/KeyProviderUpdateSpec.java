package com.vmware.vsphere.client.folder.keyServers;

/**
 * A key provider update: its servers as in a create spec, plus the names of the servers to remove.
 */
public class KeyProviderUpdateSpec extends KeyProviderCreateSpec {
   public String[] deletedKmsNames;
}
