/*
 * Gives any of the listed inventory types the display name of the vCenter it belongs to, found
 * through the server GUID on its reference. When no name is registered for that GUID, the service
 * URL is returned instead. Failures are raised as MethodFault with text from this class's resource
 * bundle.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.util.i18n.ResourceUtil;
import com.vmware.vise.vim.commons.VcServiceUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;

import org.apache.commons.lang3.StringUtils;

public class VCenterNameProvider implements PropertyProviderBean {

   private static final String RESOURCE_BUNDLE_NAME = "VCenterNameProvider";
   
   public VCenterNameProvider() {
   }

   @type(value="VmwareDistributedVirtualSwitch,DistributedVirtualSwitch,Folder,Datacenter,"
         + "ComputeResource,HostSystem,VirtualMachine,VirtualApp,ClusterComputeResource,"
         + "ResourcePool,Network,DistributedVirtualPortgroup,Datastore,StoragePod,"
         + "sps:SpsStorageProfile,SpsStorageProfile,OpaqueNetwork")
   public String getVCenterName(ManagedObjectReference objectRef) throws Exception {
      // A null reference or an empty server GUID is rejected before any lookup, because both later
      // lookups are keyed by that GUID.
      if (objectRef == null || StringUtils.isEmpty(objectRef.getServerGuid())) {
         throw new MethodFault(getLocalizedString("error.nullObject"));
      }

      VcService service = VimSessionUtil.getService(objectRef.getServerGuid());
      // A GUID with no service in the current session is reported as an error rather than falling
      // through to an empty name.
      if (service == null) {
         throw new MethodFault(getLocalizedString("error.nullService"));
      }

      String vcName = VcServiceUtil.getServiceName(objectRef.getServerGuid());
      // Example: if the registered name is null or "", the caller gets the service URL from the
      // VcService found above.
      return StringUtils.isEmpty(vcName) ? service.getServiceUrl() : vcName;
   }
   
   /**
    * Loads the bundle through this class's class loader, so the bundle is looked up among the
    * resources that ship with this class.
    */
   private String getLocalizedString(String key) {
      return ResourceUtil.getString(RESOURCE_BUNDLE_NAME,
            key, this.getClass().getClassLoader());
   }
}
