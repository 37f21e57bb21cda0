/*
 * Counts alerts and warnings for one entity and orders entities so those with more alerts, then
 * more warnings, sort first.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class EntityAlarmData implements Comparable<EntityAlarmData> {
   public ManagedObjectReference entity;

   public String name;

   public int alerts = 0;

   public int warnings = 0;

   public EntityAlarmData(ManagedObjectReference entity) {
      this.entity = entity;
      // Name joins type and value with a hyphen; a null entity throws here.
      this.name = entity.getType() + "-" + entity.getValue();
   }

   /**
    * Comparable implementation
    */
   @Override
   public int compareTo(EntityAlarmData other) {
      if (alerts == other.alerts) {
         return other.warnings - warnings;
      } else {
         return other.alerts - alerts;
      }
   }
}
