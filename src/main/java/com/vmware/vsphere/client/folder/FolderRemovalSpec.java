/*
 * Removal options; deleteFromDisk defaults to false.
 */
package com.vmware.vsphere.client.folder;

public class FolderRemovalSpec {
   public Boolean deleteFromDisk = false;
}
