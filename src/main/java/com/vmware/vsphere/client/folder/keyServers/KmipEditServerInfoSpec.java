package com.vmware.vsphere.client.folder.keyServers;

/**
 * An edit of an existing key server, with the same fields as a new one.
 */
public class KmipEditServerInfoSpec extends KmipServerInfoSpec {
}
