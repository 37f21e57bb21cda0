/*
 * Supplies the name property for Folder objects: the root folder of a connected vCenter Server is
 * named after that server, and every other folder gets an empty string. The server is found from
 * the reference's server GUID. The reference counts as root only when it equals the rootFolder in
 * that server's service content.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.util.i18n.ResourceUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.VcServiceUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;

import org.apache.commons.lang3.StringUtils;

public class SystemFoldersNameProvider implements PropertyProviderBean {

   private static final String RESOURCE_BUNDLE_NAME = "SystemFoldersNameProvider";

   @type("Folder")
   public String getName(ManagedObjectReference rootFolderRef) throws Exception {
      String vcName = getVCenterName(rootFolderRef);
      // Null means an unknown server or a folder that is not the root.
      if (vcName == null) {
         return "";
      }
      return vcName;
   }

   private String getVCenterName(ManagedObjectReference rootFolderRef) throws Exception {
      // A null reference or a missing server GUID is an error, thrown as a MethodFault with a
      // localized message rather than mapped to an empty name.
      if (rootFolderRef == null || StringUtils.isEmpty(rootFolderRef.getServerGuid())) {
         throw new MethodFault(getLocalizedString("error.nullObject"));
      }

      VcService service = VimSessionUtil.getService(rootFolderRef.getServerGuid());
      if (service == null) {
         return null;
      }

      ServiceInstanceContent content = service.getServiceInstanceContent();
      if (!isApplicableRootFolder(rootFolderRef, content)) {
         return null;
      }

      String vcName = VcServiceUtil.getServiceName(rootFolderRef.getServerGuid());
      // When no service name is registered for the GUID, the service URL is used as the name.
      if (StringUtils.isEmpty(vcName)) {
         vcName = service.getServiceUrl();
      }
      return vcName;
   }

   private boolean isApplicableRootFolder(ManagedObjectReference object,
                                          ServiceInstanceContent content) {
      if (content == null) {
         return false;
      }

      ManagedObjectReference contentRF = content.rootFolder;
      return ManagedObjectUtil.areEqual(object, contentRF);
   }

   private String getLocalizedString(String key) {
      return ResourceUtil.getString(RESOURCE_BUNDLE_NAME, key, this.getClass().getClassLoader());
   }
}
