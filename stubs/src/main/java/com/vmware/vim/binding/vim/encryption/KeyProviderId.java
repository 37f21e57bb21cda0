// Stand-in of the management server's key provider id.
package com.vmware.vim.binding.vim.encryption;

public class KeyProviderId {
   public String id;

   public KeyProviderId() {
   }

   public KeyProviderId(String id) {
      this.id = id;
   }
}
