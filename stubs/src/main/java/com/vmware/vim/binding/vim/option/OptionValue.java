// Stand-in of a setting of the management server: its key and value.
package com.vmware.vim.binding.vim.option;

public class OptionValue {
   public String key;
   public Object value;

   public Object getValue() {
      return value;
   }
}
