// Stand-in of the API gateway's call settings: the guid of the server node that a call goes to.
package com.vmware.vapi.bindings.client;

public class InvocationConfig {
   public final String serverGuid;

   public InvocationConfig(String serverGuid) {
      this.serverGuid = serverGuid;
   }
}
