/*
 * Reports, for a root Folder, whether the vCenter that owns it has both trusted-infrastructure KMS
 * services and attestation services, and lists those services grouped by network address. Both
 * methods take the server GUID from the folder reference, build a vAPI invocation config for that
 * node, and list each service kind with a fresh FilterSpec. The service clients are injected once
 * through the constructor and shared by both methods without other state. The listing method
 * merges the two result lists into one TrustedHostData per address, so a KMS and an attestation
 * service at the same address share a single entry.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vcenter.trusted_infrastructure.NetworkAddress;
import com.vmware.vcenter.trusted_infrastructure.kms.Services;
import com.vmware.vcenter.trusted_infrastructure.kms.ServicesTypes;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.vim.vapi.util.VapiUtil;
import com.vmware.vsphere.client.folder.TrustedHostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VCenterLangleyKmsPropertyProvider implements PropertyProviderBean {

   private static final Log _logger =
      LogFactory.getLog(VCenterLangleyKmsPropertyProvider.class);
   
   private final Services _kmsServices;
   private final com.vmware.vcenter.trusted_infrastructure.attestation.Services _attestationServices;
   private static final String PROP_IS_TRUSTED_HOST_SERVICES_ENABLED = "isTrustedHostServicesEnabled";
   
   public VCenterLangleyKmsPropertyProvider(Services kmsServices, 
                                          com.vmware.vcenter.trusted_infrastructure.attestation.Services attestationServices) {
      _kmsServices = kmsServices;
      _attestationServices = attestationServices;
   }

   /**
    * Both lists are fetched even when the KMS list is already empty, so a failure in either remote
    * call surfaces as an exception rather than false.
    */
   @type(value = "Folder")
   public boolean getIsTrustedClusterAvailable(ManagedObjectReference /*Folder*/ rootFolderRef) throws Exception {
      String nodeUuid = rootFolderRef.getServerGuid();
      // Binding the invocation config to the folder's server GUID directs both list calls to the
      // server that owns this folder.
      InvocationConfig invConfig = VapiUtil.newInvocationConfig(nodeUuid);
      
      ServicesTypes.FilterSpec kmsFilterSpec = new ServicesTypes.FilterSpec();
      List<ServicesTypes.Summary> kmsServicesSummary = _kmsServices.list(kmsFilterSpec, invConfig);
      boolean hasKmsServices = !kmsServicesSummary.isEmpty();
      
      com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.FilterSpec attestationFilterSpec = new com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.FilterSpec();
      List<com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.Summary> attestationServicesSummary = _attestationServices.list(attestationFilterSpec, invConfig);
      boolean hasAttestationServices = !attestationServicesSummary.isEmpty();
      
      // The result is true only when each list has at least one entry; for example, two KMS
      // services and zero attestation services gives false.
      return hasKmsServices && hasAttestationServices;
   }
   
   
   @type(value = "Folder")
   public List<TrustedHostData> getTrustedHosts(ManagedObjectReference /*Folder*/ rootFolderRef) throws Exception {
      // Entries are keyed by address, so merging relies on NetworkAddress equality between KMS and
      // attestation summaries.
      Map<NetworkAddress, TrustedHostData> result = new HashMap<NetworkAddress, TrustedHostData>();
      
      String nodeUuid = rootFolderRef.getServerGuid();
      InvocationConfig invConfig = VapiUtil.newInvocationConfig(nodeUuid);
      
      ServicesTypes.FilterSpec kmsFilterSpec = new ServicesTypes.FilterSpec();
      List<ServicesTypes.Summary> kmsServicesSummary = _kmsServices.list(kmsFilterSpec, invConfig);
      
      for (ServicesTypes.Summary kmsServiceSummary : kmsServicesSummary) {
         // Example: a KMS service at address A, then attestation services at A and B, yields two
         // entries: A with both fields set and B with kmsService left null.
         TrustedHostData hostData = result.get(kmsServiceSummary.getAddress());
         if (hostData == null) {
            hostData = new TrustedHostData();
            hostData.address = kmsServiceSummary.getAddress();
            result.put(kmsServiceSummary.getAddress(), hostData);
         }
         // If two KMS services report the same address, the later one in the list replaces the
         // earlier in that entry; the same holds for attestation services.
         hostData.kmsService = kmsServiceSummary;
      }
      
      com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.FilterSpec attestationFilterSpec = new com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.FilterSpec();
      List<com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.Summary> attestationServicesSummary = _attestationServices.list(attestationFilterSpec, invConfig);
      
      for (com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.Summary attestationSummary : attestationServicesSummary) {
         TrustedHostData hostData = result.get(attestationSummary.getAddress());
         if (hostData == null) {
            hostData = new TrustedHostData();
            hostData.address = attestationSummary.getAddress();
            result.put(attestationSummary.getAddress(), hostData);
         }
         hostData.attestationService = attestationSummary;
      }
      
      // The list follows HashMap iteration order, so callers get no guaranteed ordering of hosts.
      return new ArrayList<TrustedHostData>(result.values());
   }
   
}
