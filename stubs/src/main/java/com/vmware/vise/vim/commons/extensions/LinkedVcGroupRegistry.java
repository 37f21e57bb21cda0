// Stand-in of the client platform's registry of the client's linked groups of servers.
package com.vmware.vise.vim.commons.extensions;

import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;

public class LinkedVcGroupRegistry {
   private final LinkedVcGroup[] linkedVcGroups;

   public LinkedVcGroupRegistry(LinkedVcGroup[] linkedVcGroups) {
      this.linkedVcGroups = linkedVcGroups;
   }

   public LinkedVcGroup[] getLinkedVcGroups() {
      return linkedVcGroups;
   }
}
