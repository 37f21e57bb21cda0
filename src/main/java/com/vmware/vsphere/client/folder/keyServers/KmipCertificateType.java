package com.vmware.vsphere.client.folder.keyServers;

/**
 * How a client certificate was made.
 */
public enum KmipCertificateType {
   ROOT_CA, SELF_SIGNED, SIGNED_CSR
}
