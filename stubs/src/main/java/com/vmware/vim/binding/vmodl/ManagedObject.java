// Stand-in of the management server API: every server object is a ManagedObject.
package com.vmware.vim.binding.vmodl;

public interface ManagedObject {
}
