package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import org.junit.Before;

import standin.ClientPlatform;
import standin.ManagementServer;

/**
 * Starts the plug-in in the client platform stand-in against one server stand-in, "guid-1" named
 * "vc1", that the tests seed.
 */
public abstract class PluginTestSupport {
   protected ManagementServer server;
   protected ManagedObjectReference root;
   protected ClientPlatform platform;

   @Before
   public void startPlugin() {
      server = new ManagementServer("guid-1", "vc1", "7.0.3");
      root = server.getServiceInstanceContent().rootFolder;
      platform = ClientPlatform.start(new ManagementServer[] { server });
   }

   protected <T> T provider(Class<T> providerClass) {
      return platform.getProvider(providerClass);
   }

   protected TaskInfo taskInfo(ManagedObjectReference task) {
      return platform.monitorTask(task);
   }
}
