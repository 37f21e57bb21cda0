/*
 * Derives the folder's isLicenseActionAvailable flag: true only when the assign-license source
 * flag is true and the folder is not subscribed, otherwise false.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.cis.data.model.DerivedProperty;
import com.vmware.cis.data.model.SourceProperty;

public class FolderAssignLicenseActionResolvePropertyProvider {
   @DerivedProperty("Folder/isLicenseActionAvailable")
   public static boolean getIsLicenseActionAvailable(
         @SourceProperty("Folder/isSubscribed") boolean isSubscribed,
         @SourceProperty("Folder/isAssignLicenseActionAvailable") boolean isLicenseActionAvailable) {
      return isLicenseActionAvailable && !isSubscribed;
  }
}
