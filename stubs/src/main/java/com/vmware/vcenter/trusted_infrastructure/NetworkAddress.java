// Stand-in of the management server's address of a trusted-infrastructure service.
package com.vmware.vcenter.trusted_infrastructure;

import java.util.Objects;

public class NetworkAddress {
   public final String host;
   public final long port;

   public NetworkAddress(String host, long port) {
      this.host = host;
      this.port = port;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof NetworkAddress && Objects.equals(host, ((NetworkAddress) other).host)
            && port == ((NetworkAddress) other).port;
   }

   @Override
   public int hashCode() {
      return Objects.hash(host, port);
   }
}
