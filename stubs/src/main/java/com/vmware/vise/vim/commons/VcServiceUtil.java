// Stand-in of the client platform's helper that reads facts of the connected servers.
package com.vmware.vise.vim.commons;

import com.vmware.vise.vim.commons.vcservice.VcService;

import standin.ManagementServer;

public class VcServiceUtil {

   public static String getServiceName(String serverGuid) {
      VcService service = VimSessionUtil.getService(serverGuid);
      return service == null ? null : ((ManagementServer) service).name;
   }

   public static boolean is66VcOrLaterByServerGuid(String serverGuid) {
      return isVersionAtLeast(serverGuid, 6, 6);
   }

   public static boolean isVc61OrLater(String serverGuid) {
      return isVersionAtLeast(serverGuid, 6, 1);
   }

   public static boolean isCloudVc(VcService service) {
      return service != null && ((ManagementServer) service).cloud;
   }

   private static boolean isVersionAtLeast(String serverGuid, int major, int minor) {
      VcService service = VimSessionUtil.getService(serverGuid);
      if (service == null) {
         return false;
      }
      String[] version = service.getServiceInstanceContent().about.version.split("\\.");
      int serverMajor = Integer.parseInt(version[0]);
      int serverMinor = version.length > 1 ? Integer.parseInt(version[1]) : 0;
      return serverMajor > major || (serverMajor == major && serverMinor >= minor);
   }
}
