/*
 * An option value paired with its definition, which may be absent.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vim.option.OptionDef;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vmodl.optional;

public class ServerSettingData {

   public OptionValue optionValue;

   @optional
   public OptionDef optionDef;
}
