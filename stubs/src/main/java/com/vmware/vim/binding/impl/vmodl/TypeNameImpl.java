// Stand-in of the management server API's type name, known by its WSDL name.
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.TypeName;

public class TypeNameImpl implements TypeName {
   private final String wsdlName;

   public TypeNameImpl(String wsdlName) {
      this.wsdlName = wsdlName;
   }

   public String getWsdlName() {
      return wsdlName;
   }
}
