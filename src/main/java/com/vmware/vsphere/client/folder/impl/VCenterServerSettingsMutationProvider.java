/*
 * Applies a VcServerSettingsConfigSpec to a vCenter in three steps: historical statistics
 * intervals, then the settings changeset, then reconnecting hosts with thumbprints the user
 * confirmed. Any exception stops the remaining steps and is returned in OperationResult.error
 * instead of being thrown. Steps that finished before the failure are not rolled back.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.util.feature.FeatureStateService;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vsphere.client.folder.HostVerificationData;
import com.vmware.vsphere.client.folder.VcServerSettingsConfigSpec;
import com.vmware.vsphere.client.folder.VcServerSettingsManager;

import org.apache.commons.lang3.ArrayUtils;

public class VCenterServerSettingsMutationProvider implements MutationProvider {

   private LegacyAuthorizationService _authService;
   private FeatureStateService _featureStateService;

   public VCenterServerSettingsMutationProvider(LegacyAuthorizationService authService,
         FeatureStateService featureStateService) {
      this._authService = authService;
      this._featureStateService = featureStateService;
   }
   
   public OperationResult apply(ManagedObjectReference vcRef, VcServerSettingsConfigSpec spec) {
      OperationResult result = new OperationResult();
      result.entity = vcRef;
      try {
         // A new manager is built for each request from the vCenter reference and the injected
         // authorization and feature-state services.
         VcServerSettingsManager mgr = new VcServerSettingsManager(vcRef, _authService, _featureStateService);
         mgr.updateHistoricalIntervals(spec.historicalIntervals);
         mgr.updateVcSettings(spec.vcServerSettingsChangeset);
         // Host verification runs last, so it is skipped whenever either settings update throws.
         manuallyVerifyHosts(spec.hostVerificationData);
      } catch(Exception e) {
         result.error = e;
      }
      return result;
   }

   private void manuallyVerifyHosts(HostVerificationData[] hostVerificationData) throws Exception {
      // A null or empty array means there are no hosts to verify.
      if (ArrayUtils.isEmpty(hostVerificationData)) {
         return;
      }
      
      for (HostVerificationData hostData : hostVerificationData) {
         HostSystem hostSystem = (HostSystem)ManagedObjectUtil.getManagedObject(hostData.host);
         ConnectSpec connectSpec = new ConnectSpec();
         connectSpec.sslThumbprint = hostData.sslThumbprint;
         // Each host is reconnected with the thumbprint from its entry, one at a time in array
         // order; a failure aborts the hosts after it.
         hostSystem.reconnect(connectSpec, null);
      }
   }

}
