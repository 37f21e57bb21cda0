// Stand-in of the client platform's helper for API-gateway calls.
package com.vmware.vise.vim.vapi.util;

import com.vmware.vapi.bindings.client.InvocationConfig;

public class VapiUtil {

   public static InvocationConfig newInvocationConfig(String serverGuid) {
      return new InvocationConfig(serverGuid);
   }
}
