/*
 * Names the key provider, by its id, that is to be removed.
 */
package com.vmware.vsphere.client.folder.keyServers;

public class KeyProviderRemovalSpec {
   public String keyProviderId;
}
