/*
 * Ends the given user sessions on a vCenter and reports the outcome in an OperationResult rather
 * than by throwing. On success the result is true; on failure it is false and the error holds the
 * exception converted to a MethodFault.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.folder.FolderUtils;
import com.vmware.vsphere.client.folder.VcSessionTerminationSpec;

public class VCenterSessionMutationProvider implements MutationProvider {

   public OperationResult apply(ManagedObjectReference vcRef, VcSessionTerminationSpec spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = vcRef;

      try {
         terminateSession(vcRef, spec.userSessionId);
      } catch (Exception e) {
         // Converting to a MethodFault gives callers one fault type no matter what exception the
         // terminate path threw.
         opResult.error = MixedUtil.getMethodFault(e);
         opResult.result = false;
         return opResult;
      }

      opResult.result = true;
      return opResult;
   }

   private void terminateSession(ManagedObjectReference vcRef, String[] userSessionId)
         throws Exception {
      FolderUtils.isVcRef(vcRef);
      SessionManager sessionManager = FolderUtils.getSessionManager(vcRef);
      // All requested session ids go to the server in a single terminate call.
      sessionManager.terminate(userSessionId);
   }
}
