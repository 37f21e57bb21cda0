// Stand-in of the management server API's type name of a folder's child types.
package com.vmware.vim.binding.vmodl;

public interface TypeName {
}
