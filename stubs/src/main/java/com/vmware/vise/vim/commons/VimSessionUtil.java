// Stand-in of the client platform's helper that finds the connected servers of the client.
package com.vmware.vise.vim.commons;

import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.VcService;

import javax.servlet.http.HttpSession;

import standin.ClientPlatform;

public class VimSessionUtil {

   /** The server with that guid, or null when it is unknown or not connected. */
   public static VcService getService(String serverGuid) {
      for (LinkedVcGroup group : getLinkedVcGroupRegistry().getLinkedVcGroups()) {
         VcService service = group.getVcService(serverGuid);
         if (service != null) {
            return "noError".equals(service.getConnectionInfo().getErrorCode()) ? service : null;
         }
      }
      return null;
   }

   public static VcService getService(String serverGuid, HttpSession session) {
      return getService(serverGuid);
   }

   public static LinkedVcGroupRegistry getLinkedVcGroupRegistry() {
      return ClientPlatform.current().linkedVcGroupRegistry;
   }

   public static LinkedVcGroupRegistry getLinkedVcGroupRegistryByClientId(String clientId) {
      return ClientPlatform.CLIENT_ID.equals(clientId) ? getLinkedVcGroupRegistry() : null;
   }
}
