// Stand-in of the management server's virtual machine.
package com.vmware.vim.binding.vim;

public interface VirtualMachine extends ManagedEntity {
}
