// Stand-in of a setting's type on the management server; its subclasses name the value's type.
package com.vmware.vim.binding.vim.option;

public class OptionType {
   public boolean valueIsReadonly;
   public Object defaultValue;
}
