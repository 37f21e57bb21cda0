package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.AboutInfo;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.vim.commons.VcServiceUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vsphere.client.cm.util.CmAuthorizationService;

/**
 * Each getter is exposed for Folder objects. The root folder ref's server guid selects the VC it
 * reports on.
 */
public class VcPropertyProvider implements PropertyProviderBean {
   private static final String STANDALONE_MODE = "standalone";
   private static final String LINKED_MODE = "linked";
   private static final String OS_TYPE_LINUX = "linux";

   private CmAuthorizationService _cmAuthorizationService;
   
   /**
    * 
    * @param cmAuthorizationService is needed to verify if the user can use authentication proxy 
    */
   public VcPropertyProvider(CmAuthorizationService cmAuthorizationService) {
      _cmAuthorizationService = cmAuthorizationService;
   }
   
   /**
    * 
    * @param rootFolderRef
    * @return "linked" if the VC is in a group with other VCs, "standalone" otherwise
    */
   @type("Folder")
   public String getVcMode(ManagedObjectReference rootFolderRef) throws Exception {

      // Default value is - standalone mode
      String vcGuid = rootFolderRef.getServerGuid();

      LinkedVcGroupRegistry linkedVcGroupRegistry =
            VimSessionUtil.getLinkedVcGroupRegistry();

      LinkedVcGroup[] linkedVcGroups =
            linkedVcGroupRegistry.getLinkedVcGroups();

      // The first group that contains this VC decides the mode. A group holding only this VC
      // counts as standalone. A VC in no group is also standalone.
      for (LinkedVcGroup linkedVcGroup : linkedVcGroups) {
         if (linkedVcGroup.getVcService(vcGuid) != null) {
            if (linkedVcGroup.getVcServices().size() > 1) {
               return LINKED_MODE;
            } else {
               return STANDALONE_MODE;
            }
         }
      }

      return STANDALONE_MODE;
   }

   /**
    *
    * @param rootFolderRef
    * @return the about info of the VC
    */
   @type("Folder")
   public AboutInfo getAboutInfo(ManagedObjectReference rootFolderRef) throws Exception {

      VcService service =
            VimSessionUtil.getService(rootFolderRef.getServerGuid());
      ServiceInstanceContent sic = service.getServiceInstanceContent();

      // Returns the about info from the service instance content as is, with no version check.
      return sic.about;
   }
   
   /*
    * Returns if this VC is VCSA
    */
   @type("Folder")
   public Boolean getIsVCSA(ManagedObjectReference rootFolderRef) {
      String serverGuid = rootFolderRef.getServerGuid();
      
      // VCs before 6.1 always report false, without reading the about info.
      if (!VcServiceUtil.isVc61OrLater(serverGuid)) {
         return false;
      }
      
      VcService vcService = VimSessionUtil.getService(rootFolderRef.getServerGuid());
      ServiceInstanceContent instanceContent = vcService.getServiceInstanceContent();
      AboutInfo aboutInfo = instanceContent.getAbout();
      String osType = aboutInfo.getOsType();
      // The check is case-sensitive: only an osType containing lowercase "linux" counts as VCSA.
      return
            osType.contains(OS_TYPE_LINUX);
   }   
   
   /**
    * Returns if the corresponding VC is a cloud VC.
    * 
    * @param rootFolderRef ref to the desired VC
    * @return true if the VC is a cloud VC, false otherwise
    */
   @type("Folder")
   public boolean getIsCloudVC(ManagedObjectReference rootFolderRef) {
      VcService vcService = VimSessionUtil.getService(rootFolderRef.getServerGuid());
      // True only when VcServiceUtil classifies this VC's service as a cloud VC.
      return VcServiceUtil.isCloudVc(vcService); 
   }

   /**
    * Returns if the current user is authorized to use authentication proxy.
    */
   @type("Folder")
   public Boolean getIsAuthProxySupported(ManagedObjectReference rootFolderRef) {

      // rootFolderRef does not affect the answer. It depends only on the current user.
      return _cmAuthorizationService.isCurrentUserAuthorized();
   }
}
