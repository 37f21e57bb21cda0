/*
 * Creates and removes inventory folders through the vSphere managed-object API. Creation resolves
 * the parent: a folder is used as is, while a datacenter is mapped to its root folder of the
 * requested type. The name is then escaped, the folder is created, and the call waits until the
 * data service can find it. Removal picks destroy or unregister-and-destroy from the folder's
 * child types and the removal spec. Both methods report failures in the returned OperationResult
 * rather than throwing them.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vim.Datacenter;
import com.vmware.vim.binding.vim.Folder;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.util.i18n.ResourceUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.folder.FolderInfo;
import com.vmware.vsphere.client.folder.FolderRemovalSpec;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FolderMutationProvider implements MutationProvider {

   private static final Log _logger = LogFactory.getLog(FolderMutationProvider.class);
   private static final String RESOURCE_BUNDLE_NAME = "FolderService";

   private DataService _dataService;

   public FolderMutationProvider(DataService dataService) {
      _dataService = dataService;
   }

   public OperationResult add(FolderInfo spec) {
      // These checks sit outside the try, so a null spec or name throws IllegalArgumentException
      // to the caller instead of becoming an error result.
      Validate.notNull(spec);
      Validate.notNull(spec.name);

      OperationResult opResult = new OperationResult();
      try {
         Folder folder = getParentFolder(spec);

         String escapedName =
               MixedUtil.escapeVimEntityNameSpecialChars(spec.name);
         ManagedObjectReference newFolder = folder.createFolder(escapedName);

         // fill in the operation result
         opResult.entity = spec.parent;
         opResult.result = newFolder;

         // Blocks until the new folder's parent property is searchable through the data service,
         // so queries made right after the result is returned can see it.
         QueryUtil.waitUntilSearchable(_dataService, newFolder, new String[]{"parent"});
      } catch (Exception e) {
         _logger.error("Error when creating folder", e);

         // Localized IllegalArgumentExceptions from getParentFolder land here too and are returned
         // as method faults.
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public OperationResult remove(ManagedObjectReference folderRef,
         FolderRemovalSpec spec) {
      OperationResult opResult = new OperationResult();
      // Set before the try so that error results still name the folder.
      opResult.entity = folderRef;

      try {
         Folder folder = (Folder) ManagedObjectUtil.getManagedObject(folderRef);
         if (folder == null) {
            String errorMessage = getLocalizedString("error.invalidFolder");
            throw new IllegalArgumentException(errorMessage);
         }

         TypeName[] types = folder.getChildType();
         Boolean isVmFolder = false;
         String wsdlName;
         // Any child type whose WSDL name is VirtualMachine marks a VM folder; the scan stops at
         // the first match.
         for (TypeName type : types) {
            wsdlName = ((TypeNameImpl)type).getWsdlName();
            if (wsdlName.equals(VirtualMachine.class.getSimpleName())) {
               isVmFolder = true;
               break;
            }
         }

         if (isVmFolder) {
            // deleteFromDisk is a Boolean. Null counts as false, in which case the VM folder is
            // unregistered and destroyed instead.
            if (spec.deleteFromDisk != null && spec.deleteFromDisk) {
               opResult.task = folder.destroy();
               return opResult;
            }
            opResult.task = folder.unregisterAndDestroy();
            return opResult;
         }

         opResult.task = folder.destroy();
      } catch (Exception e) {
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   private Folder getParentFolder(FolderInfo fInfo) throws Exception {
      ManagedObject mo = ManagedObjectUtil.getManagedObject(fInfo.parent);

      Folder folder = null;
      String errorMessage = null;
      // A datacenter parent needs one of the four known folder types. Any other parent that is not
      // a folder, including null, falls through to the error below.
      if (mo instanceof Datacenter) {
         if (!validateFolderType(fInfo.folderType)) {
            errorMessage = getLocalizedString("error.invalidFolderType");
            throw new IllegalArgumentException(errorMessage);
         }
         folder = getRootFolder((Datacenter) mo, fInfo.folderType);
      } else if (mo instanceof Folder) {
         folder = (Folder) mo;
      }

      if (folder == null) {
         errorMessage = getLocalizedString("error.invalidFolderParent");
         throw new IllegalArgumentException(errorMessage);
      }

      return folder;
   }

   private Folder getRootFolder(Datacenter dc, String folderType) throws Exception {
      if (dc == null) {
         return null;
      }

      ManagedObjectReference folderMOR = null;

      // An unmatched type leaves folderMOR null; getParentFolder validates the type first, so that
      // path is not reached from there.
      if (folderType.equals(FolderInfo.VM_FOLDER)) {
         folderMOR = dc.getVmFolder();
      } else if (folderType.equals(FolderInfo.HOST_FOLDER)) {
         folderMOR = dc.getHostFolder();
      } else if (folderType.equals(FolderInfo.NETWORK_FOLDER)) {
         folderMOR = dc.getNetworkFolder();
      } else if (folderType.equals(FolderInfo.DATASTORE_FOLDER)) {
         folderMOR = dc.getDatastoreFolder();
      }

      return (Folder) ManagedObjectUtil.getManagedObject(folderMOR);
   }

   private boolean validateFolderType(String folderType) {
      // Null or empty is invalid; otherwise the value must equal one of the four FolderInfo
      // folder-type constants.
      if (folderType == null || folderType.length() == 0) {
         return false;
      }

      return (folderType.equals(FolderInfo.VM_FOLDER) ||
            folderType.equals(FolderInfo.HOST_FOLDER) ||
            folderType.equals(FolderInfo.NETWORK_FOLDER) ||
            folderType.equals(FolderInfo.DATASTORE_FOLDER));
   }

   private String getLocalizedString(String key) {
      return ResourceUtil.getString(RESOURCE_BUNDLE_NAME, key, this.getClass().getClassLoader());
   }

}
