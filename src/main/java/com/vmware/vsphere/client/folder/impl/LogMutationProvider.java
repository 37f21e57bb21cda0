/*
 * Starts log bundle generation on the diagnostic manager of the vCenter Server named by the
 * reference, and hands back the resulting task without waiting for it. Any failure, including one
 * while locating the diagnostic manager, is logged as a warning and returned as a method fault in
 * the OperationResult.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.DiagnosticManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.folder.FolderUtils;
import com.vmware.vsphere.client.folder.VcLogBundleGenerationSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogMutationProvider implements MutationProvider {

   private static final Log _logger = LogFactory.getLog(VCenterLogProvider.class);

   public OperationResult apply(ManagedObjectReference vcRef,
         VcLogBundleGenerationSpec spec) {
      OperationResult result = new OperationResult();
      // Set first so that failed results still carry the reference.
      result.entity = vcRef;
      try {
         DiagnosticManager dm =
               FolderUtils.getDiagnosticManager(vcRef);

         result.task = dm.generateLogBundles(spec.includeVcLogs,
               spec.hostReferences, null);
      } catch (Exception e) {
         _logger.warn("The log bundles generation task failed. ", e);

         result.error = MixedUtil.getMethodFault(e);
      }

      return result;
   }

}
