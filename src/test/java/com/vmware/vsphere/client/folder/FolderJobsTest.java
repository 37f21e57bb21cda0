/*
 * Drives the folder plug-in's providers against ManagementServer objects and checks the effects by
 * reading the server's own objects and properties back, not the providers' answers alone. Each
 * test uses the inherited platform, server and root fields and gets providers through
 * provider(...). Tests that need several servers restart platform first and only then fetch their
 * providers. Folder creation and removal errors are expected in OperationResult.error, while
 * lookups on a bad or disconnected object throw MethodFault.
 */
package com.vmware.vsphere.client.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vmware.vim.binding.sca.configuration.Configuration;
import com.vmware.vim.binding.vim.Datacenter;
import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.vim.commons.vcservice.ServiceEndpointEx;
import com.vmware.vsphere.client.folder.impl.FolderAlarmsPropertyProvider;
import com.vmware.vsphere.client.folder.impl.FolderAssignLicenseActionResolvePropertyProvider;
import com.vmware.vsphere.client.folder.impl.FolderMutationProvider;
import com.vmware.vsphere.client.folder.impl.SystemFoldersNameProvider;
import com.vmware.vsphere.client.folder.impl.VCenterNameProvider;
import com.vmware.vsphere.client.folder.impl.VcAuthenticationProxyPropertyProvider;
import com.vmware.vsphere.client.folder.impl.VcPropertyProvider;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import standin.ClientPlatform;
import standin.ManagementServer;

/**
 * The plug-in loads; folders are created and removed; names, server facts and folder data.
 */
public class FolderJobsTest extends PluginTestSupport {

   @Test
   public void pluginCreatesEveryProviderAndBothAdaptersRegister() {
      // Pins how many beans the plug-in context defines, so adding or removing a provider bean
      // changes this number.
      assertEquals(20, platform.pluginContext.getBeanDefinitionCount());
      // The adapters registered under the Folder/ property keys must be the very provider
      // instances, checked by identity.
      assertSame(provider(LazyLoadingDataMigrationPropertyProvider.class),
            platform.dataAdapters.get("Folder/lazyImportData"));
      assertSame(provider(LazyImportStatusPropertyProvider.class),
            platform.dataAdapters.get("Folder/lazyImportStatus"));
   }

   @Test
   public void createsFolderUnderFolderAndUnderEachDatacenterFolder() {
      FolderMutationProvider folders = provider(FolderMutationProvider.class);
      // A null folder type makes a plain child folder of a folder parent; the name a/b%c comes
      // back as a%2fb%25c, with the slash and the percent both escaped.
      OperationResult result = folders.add(folderInfo(root, "a/b%c", null));
      // The parent is reported as result.entity, while result.result is the new folder's
      // reference.
      assertEquals(root, result.entity);
      assertEquals(root, server.getProperty(result.result, "parent"));
      assertEquals("a%2fb%25c", server.getProperty(result.result, "name"));

      ManagedObjectReference dcRef = server.addDatacenter("dc");
      Datacenter dc = (Datacenter) server.getManagedObject(dcRef);
      // Maps each FolderInfo type constant to the datacenter's matching child folder; with a
      // datacenter parent, the type picks which of the four the new folder goes under. A
      // LinkedHashMap keeps the checks in a fixed order.
      Map<String, ManagedObjectReference> parents = new LinkedHashMap<>();
      parents.put(FolderInfo.VM_FOLDER, dc.getVmFolder());
      parents.put(FolderInfo.HOST_FOLDER, dc.getHostFolder());
      parents.put(FolderInfo.NETWORK_FOLDER, dc.getNetworkFolder());
      parents.put(FolderInfo.DATASTORE_FOLDER, dc.getDatastoreFolder());
      for (Map.Entry<String, ManagedObjectReference> parent : parents.entrySet()) {
         Object folder = folders.add(folderInfo(dcRef, "f", parent.getKey())).result;
         assertEquals(parent.getValue(), server.getProperty(folder, "parent"));
      }
   }

   @Test
   public void folderCreationErrorsLandInResult() {
      FolderMutationProvider folders = provider(FolderMutationProvider.class);
      ManagedObjectReference dc = server.addDatacenter("dc");
      // With a datacenter parent, an unknown type is reported in error instead of being thrown.
      assertEquals("The folder type is not valid.",
            folders.add(folderInfo(dc, "f", "Bogus")).error.getMessage());
      ManagedObjectReference host = server.addHost(root, "h", null);
      // A host is neither a folder nor a datacenter, so it is refused as a parent.
      assertEquals("The parent is neither a folder nor a datacenter.",
            folders.add(folderInfo(host, "f", null)).error.getMessage());
      folders.add(folderInfo(root, "f", null));
      // A second folder with the same name under the same parent fails with the server's
      // MethodFault in error.
      assertTrue(folders.add(folderInfo(root, "f", null)).error instanceof MethodFault);
   }

   @Test
   public void removesVmFoldersByTheSpecAndOtherFoldersAlwaysByDestroy() {
      FolderMutationProvider folders = provider(FolderMutationProvider.class);
      Datacenter dc = (Datacenter) server.getManagedObject(server.addDatacenter("dc"));
      // Paired by index with operations: true deletes through Folder.destroy, while false and null
      // both unregister, so a null flag counts as false for VM folders.
      Boolean[] deleteFromDisk = { true, false, null };
      String[] operations = { "Folder.destroy", "Folder.unregisterAndDestroy",
            "Folder.unregisterAndDestroy" };
      for (int i = 0; i < deleteFromDisk.length; i++) {
         // Each round uses a fresh folder holding one VM, and in every round the VM is gone from
         // the server afterwards.
         ManagedObjectReference folder = server.addFolder(dc.getVmFolder(), "vms" + i);
         ManagedObjectReference vm = server.addVm(folder, "vm" + i);
         FolderRemovalSpec spec = new FolderRemovalSpec();
         spec.deleteFromDisk = deleteFromDisk[i];
         OperationResult result = folders.remove(folder, spec);
         assertEquals(operations[i], taskInfo(result.task).name);
         assertNull(server.getManagedObject(vm));
      }
      ManagedObjectReference hostFolder = server.addFolder(dc.getHostFolder(), "hosts");
      FolderRemovalSpec keep = new FolderRemovalSpec();
      // A host folder goes through Folder.destroy even with deleteFromDisk left null, unlike a VM
      // folder with the same spec.
      assertEquals("Folder.destroy", taskInfo(folders.remove(hostFolder, keep).task).name);
      assertNull(server.getManagedObject(hostFolder));
      // Removing the already destroyed folder again reports the missing folder in error.
      assertEquals("The folder does not exist.",
            folders.remove(hostFolder, keep).error.getMessage());
   }

   @Test
   public void namesTheServerOfAnObject() throws Exception {
      VCenterNameProvider names = provider(VCenterNameProvider.class);
      ManagedObjectReference vm = server.addVm(root, "vm");
      // The server's name is preferred; once the name is null, the server URL is returned instead.
      assertEquals("vc1", names.getVCenterName(vm));
      server.name = null;
      assertEquals(server.url, names.getVCenterName(vm));
      // A null object throws MethodFault rather than returning a result.
      assertEquals("No object is given.",
            assertThrows(MethodFault.class, () -> names.getVCenterName(null)).getMessage());
      // Setting a connection error code marks the server as disconnected, which also makes the
      // lookup throw.
      server.connectionErrorCode = "cannotConnect";
      assertEquals("The server of the object is not connected.",
            assertThrows(MethodFault.class, () -> names.getVCenterName(vm)).getMessage());
   }

   @Test
   public void namesOnlyTheRootFolder() throws Exception {
      SystemFoldersNameProvider names = provider(SystemFoldersNameProvider.class);
      // Only the root folder gets the server's name; any other folder yields an empty name.
      assertEquals("vc1", names.getName(root));
      assertEquals("", names.getName(server.addFolder(root, "other")));
   }

   @Test
   public void tellsServerFacts() throws Exception {
      ManagementServer linked = new ManagementServer("guid-2", "vc2", "6.0.0");
      ManagementServer alone = new ManagementServer("guid-3", "vc3", "7.0.3");
      // The first array holds linked servers and the second holds standalone ones; the provider is
      // fetched only after this restart.
      platform = ClientPlatform.start(new ManagementServer[] { server, linked },
            new ManagementServer[] { alone });
      VcPropertyProvider facts = provider(VcPropertyProvider.class);
      assertEquals("linked", facts.getVcMode(root));
      assertEquals("standalone", facts.getVcMode(alone.getServiceInstanceContent().rootFolder));
      // The about info is returned as the same object the server holds.
      assertSame(server.about, facts.getAboutInfo(root));

      // Is true for the default server and false for the linked one. Changing osType to win32
      // turns it false on the next call, so the value is read on each call; the cloud and proxy
      // flags below behave the same way.
      assertTrue(facts.getIsVCSA(root));
      assertFalse(facts.getIsVCSA(linked.getServiceInstanceContent().rootFolder));
      server.about.osType = "win32";
      assertFalse(facts.getIsVCSA(root));

      assertFalse(facts.getIsCloudVC(root));
      server.cloud = true;
      assertTrue(facts.getIsCloudVC(root));

      assertFalse(facts.getIsAuthProxySupported(root));
      server.authenticationProxyAllowed = true;
      assertTrue(facts.getIsAuthProxySupported(root));
   }

   @Test
   public void readsAuthenticationProxySettingsOfTheMatchingEndpoint() {
      VcAuthenticationProxyPropertyProvider settings =
            provider(VcAuthenticationProxyPropertyProvider.class);
      // Without endpoints, the provider yields null rather than throwing.
      assertNull(settings.getCamServiceSettingsData(root));
      // Two endpoints, each with a vmcam service. Only the endpoint whose instanceUuid is guid-1,
      // the default server's, and the RUNNING service on its host may be read; the STOPPED service
      // on the other host must not leak in.
      server.endpoints = new ServiceEndpointEx[] { endpoint("guid-9", "other.example.com"),
            endpoint("guid-1", "vc1.example.com") };
      Configuration[] configurations = { new Configuration() };
      URI uri = server.addCmService("vmcam", "vc1.example.com", "RUNNING", configurations);
      server.addCmService("vmcam", "other.example.com", "STOPPED", null);

      AuthenticationProxyServiceSettingsData data = settings.getCamServiceSettingsData(root);
      assertEquals(uri.toString(), data.serviceUri);
      assertEquals("RUNNING", data.status);
      // The configurations array is passed through as the same instance.
      assertSame(configurations, data.configurations);
   }

   @Test
   public void listsEntitiesWithMostAlarms() {
      ManagedObjectReference[] vms = new ManagedObjectReference[12];
      for (int i = 0; i < vms.length; i++) {
         vms[i] = server.addVm(root, "vm" + i);
         // Each of the twelve VMs gets one yellow alarm, with the last flag alternating by index.
         server.addAlarm(root, vms[i], ManagedEntity.Status.yellow, i % 2 == 0);
      }
      server.addAlarm(root, vms[5], ManagedEntity.Status.red, false);
      server.addAlarm(root, vms[5], ManagedEntity.Status.red, true);
      server.addAlarm(root, vms[7], ManagedEntity.Status.red, false);
      server.addAlarm(root, vms[7], ManagedEntity.Status.yellow, false);
      ManagedObjectReference host = server.addHost(root, "h", null);
      // Three red alarms on the host. This makes thirteen entities with alarms, one more than the
      // ten the result keeps.
      for (int i = 0; i < 3; i++) {
         server.addAlarm(root, host, ManagedEntity.Status.red, false);
      }

      EntityAlarmData[] top = provider(FolderAlarmsPropertyProvider.class)
            .entitiesWithMostAlarms(Collections.singleton(root)).iterator().next();
      // Only ten entries come back. The host, vm5 and vm7 each hold three alarms, yet they come
      // out as h, vm5, vm7, in falling order of red counts 3, 2, 1. The remaining seven slots hold
      // VMs with a single warning.
      assertEquals(10, top.length);
      assertEquals(Arrays.asList("h", "vm5", "vm7"), Arrays.asList(top[0].name, top[1].name, top[2].name));
      // vm5 counts two alerts even though one of its red alarms was added with the flag true, so
      // that flag does not drop an alarm from the counts.
      assertEquals(2, top[1].alerts);
      assertEquals(1, top[1].warnings);
      assertEquals(1, top[2].alerts);
      assertEquals(2, top[2].warnings);
      assertEquals(1, top[9].warnings);
   }

   @Test(expected = IllegalArgumentException.class)
   public void alarmsAreOnlyForOneFolder() {
      // More than one folder at a time is rejected with IllegalArgumentException instead of giving
      // an answer per folder.
      provider(FolderAlarmsPropertyProvider.class)
            .entitiesWithMostAlarms(Arrays.asList(root, server.addFolder(root, "f")));
   }

   @Test
   public void licenseActionOnlyWhenAvailableAndNotSubscribed() {
      // Only the pair (false, true) makes the action available; a true first argument or a false
      // second argument turns it off.
      assertTrue(FolderAssignLicenseActionResolvePropertyProvider.getIsLicenseActionAvailable(false, true));
      assertFalse(FolderAssignLicenseActionResolvePropertyProvider.getIsLicenseActionAvailable(true, true));
      assertFalse(FolderAssignLicenseActionResolvePropertyProvider.getIsLicenseActionAvailable(false, false));
   }

   /**
    * A null type asks for an ordinary folder, as the creation test shows for a folder parent.
    */
   private static FolderInfo folderInfo(ManagedObjectReference parent, String name, String type) {
      FolderInfo info = new FolderInfo();
      info.parent = parent;
      info.name = name;
      info.folderType = type;
      return info;
   }

   /**
    * Sets only the instance UUID and host, which are the two fields this class's endpoint tests
    * vary.
    */
   private static ServiceEndpointEx endpoint(String instanceUuid, String host) {
      ServiceEndpointEx endpoint = new ServiceEndpointEx();
      endpoint.instanceUuid = instanceUuid;
      endpoint.host = host;
      return endpoint;
   }
}
