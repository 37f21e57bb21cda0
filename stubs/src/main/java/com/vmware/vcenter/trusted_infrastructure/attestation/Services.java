// Stand-in of the management server's trusted-infrastructure attestation service list.
package com.vmware.vcenter.trusted_infrastructure.attestation;

import com.vmware.vapi.bindings.client.InvocationConfig;

import java.util.List;

public interface Services {
   /** The services of the server node that the config names. */
   List<ServicesTypes.Summary> list(ServicesTypes.FilterSpec filter, InvocationConfig config);
}
