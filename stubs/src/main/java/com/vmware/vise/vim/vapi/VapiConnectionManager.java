// Stand-in of the client platform's API-gateway connection manager.
package com.vmware.vise.vim.vapi;

public interface VapiConnectionManager {
   <T> T createServiceStub(Class<T> serviceType);
}
