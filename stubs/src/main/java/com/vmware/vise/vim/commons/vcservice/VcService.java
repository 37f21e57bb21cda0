// Stand-in of the client platform's connection to one management server.
package com.vmware.vise.vim.commons.vcservice;

import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;

public interface VcService {
   ServiceInstanceContent getServiceInstanceContent();

   ServiceInstance getServiceInstance();

   String getServiceUrl();

   ServiceEndpointEx[] getServiceEndPoints();

   ConnectionInfo getConnectionInfo();
}
