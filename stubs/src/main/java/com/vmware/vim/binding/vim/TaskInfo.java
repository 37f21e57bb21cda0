// Stand-in of the management server's task info: the operation and its result or fault.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.MethodFault;

public class TaskInfo {
   public String name;
   public Object result;
   public MethodFault error;
}
