// Stand-in of the management server's option manager: the server settings.
package com.vmware.vim.binding.vim.option;

import com.vmware.vim.binding.vmodl.ManagedObject;

public interface OptionManager extends ManagedObject {
   OptionValue[] getSetting();

   OptionDef[] getSupportedOption();

   void updateValues(OptionValue[] values);
}
