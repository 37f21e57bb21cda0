// Stand-in of a triggered alarm state of the management server.
package com.vmware.vim.binding.vim.alarm;

import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class AlarmState {
   public ManagedObjectReference entity;
   public ManagedEntity.Status overallStatus;
   public boolean acknowledged;

   public ManagedEntity.Status getOverallStatus() {
      return overallStatus;
   }
}
