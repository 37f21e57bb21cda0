/*
 * Names the key provider that becomes the default.
 */
package com.vmware.vsphere.client.folder.keyServers;

public class KmipSetDefaultClusterInfoSpec {
   public String clusterName;
}
