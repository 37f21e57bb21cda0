/*
 * Gives a key provider's id and the server certificates to trust for it, appended in array order.
 */
package com.vmware.vsphere.client.folder.keyServers;

public class KeyProviderUpdateServerCertificateSpec {
   public String keyProviderId;

   public String[] certificates;
}
