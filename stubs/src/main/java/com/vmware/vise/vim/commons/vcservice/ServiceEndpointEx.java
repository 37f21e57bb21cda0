// Stand-in of the client platform's endpoint of a server node.
package com.vmware.vise.vim.commons.vcservice;

public class ServiceEndpointEx {
   public String instanceUuid;
   public String host;

   public String getHost() {
      return host;
   }
}
