// Stand-in of a setting type of the management server whose values are Booleans.
package com.vmware.vim.binding.vim.option;

public class BoolOption extends OptionType {
}
