// Stand-in of the management server's inventory object and its alarm status.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;

public interface ManagedEntity extends ManagedObject {
   enum Status {
      yellow, red
   }
}
