// Stand-in of a setting type of the management server whose values are Integers.
package com.vmware.vim.binding.vim.option;

public class IntOption extends OptionType {
}
