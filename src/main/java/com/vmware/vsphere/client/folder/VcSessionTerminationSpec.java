package com.vmware.vsphere.client.folder;

/**
 * This class represents a list of session keys to terminate.
 */
public class VcSessionTerminationSpec {
   /** An array of Strings that holds a list of session keys to terminate. */
   public String[] userSessionId;
}
