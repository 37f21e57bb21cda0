// Stand-in of a setting type of the management server whose values are Longs.
package com.vmware.vim.binding.vim.option;

public class LongOption extends OptionType {
}
