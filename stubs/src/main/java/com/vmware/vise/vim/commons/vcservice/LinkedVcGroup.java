// Stand-in of the client platform's group of linked servers, keyed by server guid.
package com.vmware.vise.vim.commons.vcservice;

import java.util.Collection;
import java.util.Map;

public class LinkedVcGroup {
   private final Map<String, VcService> servicesByGuid;

   public LinkedVcGroup(Map<String, VcService> servicesByGuid) {
      this.servicesByGuid = servicesByGuid;
   }

   public VcService getVcService(String serverGuid) {
      return servicesByGuid.get(serverGuid);
   }

   public Collection<VcService> getVcServices() {
      return servicesByGuid.values();
   }
}
