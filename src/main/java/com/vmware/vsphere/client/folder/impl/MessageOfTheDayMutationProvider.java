/*
 * Replaces the message of the day through the session manager of the vCenter Server named by the
 * reference. The result is true when the update returns normally, and false with a method fault
 * when it throws.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.folder.FolderUtils;
import com.vmware.vsphere.client.folder.MessageOfTheDaySpec;

public class MessageOfTheDayMutationProvider implements MutationProvider {

   public OperationResult apply(ManagedObjectReference vcRef,
         MessageOfTheDaySpec spec) {

      OperationResult opResult = new OperationResult();
      // Set before the update so both outcomes carry the reference.
      opResult.entity = vcRef;
      try {
         editMessageOfTheDay(vcRef, spec.message);

         opResult.result = true;
         return opResult;
      } catch (Exception e) {

         opResult.error = MixedUtil.getMethodFault(e);
         opResult.result = false;
      }

      return opResult;
   }

   private void editMessageOfTheDay(ManagedObjectReference vcRef, String message)
         throws Exception {

      FolderUtils.isVcRef(vcRef);

      // Exceptions from the lookup or the update propagate to apply, which turns them into the
      // false result.
      SessionManager sessionManager =
            FolderUtils.getSessionManager(vcRef);
      sessionManager.updateMessage(message);
   }
}
