// Stand-in of the client platform's task monitor.
package com.vmware.vise.vim.tasks;

import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface TaskMonitor {
   TaskInfo monitorTask(ManagedObjectReference task);
}
