// Stand-in of a setting type of the management server whose values are Strings.
package com.vmware.vim.binding.vim.option;

public class StringOption extends OptionType {
}
