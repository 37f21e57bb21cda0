// Stand-in of a setting's definition on the management server.
package com.vmware.vim.binding.vim.option;

public class OptionDef {
   public String key;
   public String label;
   public String summary;
   public OptionType optionType;
}
