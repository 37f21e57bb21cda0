// Stand-in of the client platform's helper that finds server objects in the connected servers.
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.vim.commons.vcservice.VcService;

import java.util.Objects;

import standin.ManagementServer;

public class ManagedObjectUtil {

   /** Null when the server is not connected or does not know the object. */
   public static ManagedObject getManagedObject(ManagedObjectReference ref) {
      VcService service = ref == null ? null : VimSessionUtil.getService(ref.getServerGuid());
      return service == null ? null : ((ManagementServer) service).getManagedObject(ref);
   }

   public static boolean isRootFolder(ManagedObjectReference ref) {
      VcService service = ref == null ? null : VimSessionUtil.getService(ref.getServerGuid());
      return service != null && ref.equals(service.getServiceInstanceContent().rootFolder);
   }

   public static boolean isOfType(ManagedObjectReference ref, Class<?> type) {
      return ref != null && type.getSimpleName().equals(ref.getType());
   }

   public static boolean areEqual(ManagedObjectReference first, ManagedObjectReference second) {
      return Objects.equals(first, second);
   }
}
