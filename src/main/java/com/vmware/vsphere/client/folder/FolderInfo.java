/*
 * Holds a folder's parent, name and optional type, plus constants naming four folder types.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.annotation.optional;

public class FolderInfo {

   public ManagedObjectReference parent;

   public String name;

   /**
    * Marked optional, so it may be left null.
    */
   @optional
   public String folderType;

   public static final String VM_FOLDER = "VirtualMachineFolder";

   public static final String HOST_FOLDER = "HostFolder";

   public static final String DATASTORE_FOLDER = "DatastoreFolder";
   
   public static final String NETWORK_FOLDER = "NetworkFolder";
}
