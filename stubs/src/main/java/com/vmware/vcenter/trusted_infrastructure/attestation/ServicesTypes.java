// Stand-in of the management server's trusted-infrastructure attestation service data.
package com.vmware.vcenter.trusted_infrastructure.attestation;

import com.vmware.vcenter.trusted_infrastructure.NetworkAddress;

public class ServicesTypes {

   public static class FilterSpec {
   }

   public static class Summary {
      public NetworkAddress address;

      public NetworkAddress getAddress() {
         return address;
      }
   }
}
