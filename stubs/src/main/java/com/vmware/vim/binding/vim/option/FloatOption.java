// Stand-in of a setting type of the management server whose values are Floats.
package com.vmware.vim.binding.vim.option;

public class FloatOption extends OptionType {
}
