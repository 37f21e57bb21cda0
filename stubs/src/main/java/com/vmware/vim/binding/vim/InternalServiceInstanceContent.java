// Stand-in of the management server's internal service content.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class InternalServiceInstanceContent {
   public ManagedObjectReference resourcePlanningManager;
}
