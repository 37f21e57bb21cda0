// Stand-in of the management server's folder.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.TypeName;

public interface Folder extends ManagedEntity {
   ManagedObjectReference createFolder(String name);

   TypeName[] getChildType();

   ManagedObjectReference destroy();

   ManagedObjectReference unregisterAndDestroy();
}
