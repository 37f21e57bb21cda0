// The example that the README runs: it seeds a small management server stand-in, starts the
// client platform stand-in with the plug-in, and runs a few jobs through the plug-in's providers.
package standin;

import com.vmware.vim.binding.vim.option.IntOption;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vsphere.client.folder.FolderInfo;
import com.vmware.vsphere.client.folder.impl.FolderMutationProvider;
import com.vmware.vsphere.client.folder.impl.SystemFoldersNameProvider;
import com.vmware.vsphere.client.folder.impl.VCenterServerSettingsProvider;

public class Example {

   public static void main(String[] args) throws Exception {
      ManagementServer server = new ManagementServer("guid-1", "vc1.example.com", "7.0.3");
      ManagedObjectReference datacenter = server.addDatacenter("Datacenter");
      server.privileges.add("System.Read");
      server.addSetting("VirtualCenter.MaxDBConnection", 50);
      IntOption maxConnections = new IntOption();
      maxConnections.defaultValue = 50;
      server.addDefinition("VirtualCenter.MaxDBConnection", "Maximum connections", maxConnections);
      ClientPlatform platform = ClientPlatform.start(new ManagementServer[] { server });
      ManagedObjectReference rootFolder = server.getServiceInstanceContent().rootFolder;

      FolderInfo folder = new FolderInfo();
      folder.parent = datacenter;
      folder.name = "Production/VMs";
      folder.folderType = FolderInfo.VM_FOLDER;
      OperationResult created = platform.getProvider(FolderMutationProvider.class).add(folder);
      System.out.println("Created folder: " + created.result + " named "
            + server.getProperty(created.result, "name"));

      System.out.println("Server name: "
            + platform.getProvider(SystemFoldersNameProvider.class).getName(rootFolder));
      System.out.println("VirtualCenter.MaxDBConnection = "
            + platform.getProvider(VCenterServerSettingsProvider.class)
                  .getServerSettingValue(rootFolder, "virtualcenter.maxdbconnection").value);
   }
}
