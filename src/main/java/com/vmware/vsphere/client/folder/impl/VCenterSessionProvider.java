/*
 * Serves read-only session data for a vCenter Folder reference: every user session, the caller's
 * current session key, and the message of the day. Each method first passes the reference to
 * FolderUtils.isVcRef and then fetches the SessionManager again for that call.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vsphere.client.folder.FolderUtils;

public class VCenterSessionProvider implements PropertyProviderBean {

   public VCenterSessionProvider() {
   }

   @type(value="Folder")
   public UserSession[] getVcUserSessions(ManagedObjectReference vcRef) throws Exception {
      FolderUtils.isVcRef(vcRef);
      SessionManager sessionManager = FolderUtils.getSessionManager(vcRef);
      return sessionManager.getSessionList();
   }

   @type(value="Folder")
   public String getCurrentSessionId(ManagedObjectReference vcRef) throws Exception {
      FolderUtils.isVcRef(vcRef);
      SessionManager sessionManager = FolderUtils.getSessionManager(vcRef);
      // Returns only the key, so a caller can match it against the keys of sessions listed by
      // getVcUserSessions.
      return sessionManager.getCurrentSession().key;
   }

   @type(value="Folder")
   public String getMessageOfTheDay(ManagedObjectReference vcRef) throws Exception {
      FolderUtils.isVcRef(vcRef);
      SessionManager sessionManager = FolderUtils.getSessionManager(vcRef);
      // Returns the message text held by the vCenter's SessionManager.
      return sessionManager.getMessage();
   }
}
