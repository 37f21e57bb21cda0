/*
 * Binds the Folder property entitiesWithMostAlarms to an array of per-entity alarm counts.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryBinding;

@QueryBinding("Folder")
public class FolderAlarmData {

   @Property("Folder/entitiesWithMostAlarms")
   public EntityAlarmData[] entitiesWithMostAlarms;
}
