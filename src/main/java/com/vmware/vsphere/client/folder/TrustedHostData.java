/*
 * A host address with KMS and attestation service summaries; the second ServicesTypes is fully
 * qualified to avoid a name clash.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vcenter.trusted_infrastructure.NetworkAddress;
import com.vmware.vcenter.trusted_infrastructure.kms.ServicesTypes;

public class TrustedHostData {
   public NetworkAddress address;

   public ServicesTypes.Summary kmsService;
   public com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.Summary
         attestationService;
}
