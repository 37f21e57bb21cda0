// Stand-in of the management server's import-history service, reached through the API gateway.
package com.vmware.vcenter.deployment;

import com.vmware.vapi.bindings.client.AsyncCallbackFuture;
import com.vmware.vapi.bindings.client.InvocationConfig;

public interface ImportHistory {
   /** Completes the future with the import history of the server that the config names. */
   void get(AsyncCallbackFuture<ImportHistoryTypes.Info> future, InvocationConfig config);
}
