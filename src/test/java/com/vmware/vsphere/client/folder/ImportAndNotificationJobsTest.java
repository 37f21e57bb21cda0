/*
 * Checks the providers that read each server's import history and the status derived from it, the
 * per-server notification data, and trusted infrastructure services. Tests restart platform with
 * ManagementServer objects of different versions or connection states, then set the import history
 * or its fault on each server before querying. Import history is read only from 6.6 servers and
 * later, and older servers are skipped without an error. A fault is reported in ResultSet.error by
 * a direct getProperties call but thrown when the query goes through QueryUtil. The info helper
 * builds a history record with an optional error id.
 */
package com.vmware.vsphere.client.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vmware.vcenter.deployment.ImportHistoryTypes;
import com.vmware.vcenter.deployment.Notification;
import com.vmware.vcenter.deployment.Notifications;
import com.vmware.vcenter.trusted_infrastructure.NetworkAddress;
import com.vmware.vcenter.trusted_infrastructure.kms.ServicesTypes;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.core.model.exception.CompositeException;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.notifications.NotificationData;
import com.vmware.vsphere.client.folder.impl.VCenterLangleyKmsPropertyProvider;
import com.vmware.vsphere.client.folder.notifications.VcDataNotificationsProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.ClientPlatform;
import standin.ManagementServer;

/**
 * Lazy import data and status, notifications and trusted infrastructure.
 */
public class ImportAndNotificationJobsTest extends PluginTestSupport {

   @Test
   public void readsLazyImportDataOfServersOn66OrLater() {
      ManagementServer second = new ManagementServer("guid-2", "vc2", "6.6.0");
      // Version 6.5.0 is below the 6.6 cutoff, so this server's root gets no item and no error.
      ManagementServer old = new ManagementServer("guid-3", "vc3", "6.5.0");
      server.importHistory = info(ImportHistoryTypes.Status.SUCCEEDED, null);
      second.importHistory = info(ImportHistoryTypes.Status.RUNNING, null);
      old.importHistory = info(ImportHistoryTypes.Status.RUNNING, null);
      platform = ClientPlatform.start(new ManagementServer[] { server, second, old });
      PropertyRequestSpec request = new PropertyRequestSpec();
      request.objects = new Object[] { root, rootOf(second), rootOf(old) };
      // A single empty property spec is enough; the request is answered per object, not per
      // property name.
      request.properties = new PropertySpec[] { new PropertySpec() };

      ResultSet result = provider(LazyLoadingDataMigrationPropertyProvider.class).getProperties(request);
      // Two items come back, because the 6.5.0 server's root is dropped.
      assertEquals(2, result.items.length);
      assertNull(result.error);
      for (int i = 0; i < result.items.length; i++) {
         ManagedObjectReference ref = (ManagedObjectReference) result.items[i].resourceObject;
         // Items are matched by reference, since their order is not checked; each value is the
         // server's own history object.
         assertSame(ref.equals(root) ? server.importHistory : second.importHistory,
               result.items[i].properties[0].value);
      }

      // A fault on one server drops only that server's item, and the fault is collected into a
      // CompositeException in error while the other item stays.
      second.importHistoryFault = new MethodFault("import history unavailable");
      result = provider(LazyLoadingDataMigrationPropertyProvider.class).getProperties(request);
      assertEquals(1, result.items.length);
      assertEquals(root, result.items[0].resourceObject);
      assertTrue(result.error instanceof CompositeException);
   }

   @Test
   public void derivesLazyImportStatusThroughTheDataService() throws Exception {
      // Each row gives a status, an error id and the expected text. With an error whose id is
      // empty, BLOCKED reads as PAUSED and FAILED as CANCELLED. A non-empty id such as e1 keeps
      // the raw status, and PENDING stays PENDING.
      Object[][] cases = { { ImportHistoryTypes.Status.BLOCKED, "", "PAUSED" },
            { ImportHistoryTypes.Status.FAILED, "", "CANCELLED" },
            { ImportHistoryTypes.Status.BLOCKED, "e1", "BLOCKED" },
            { ImportHistoryTypes.Status.FAILED, "e1", "FAILED" },
            { ImportHistoryTypes.Status.PENDING, "", "PENDING" } };
      for (Object[] status : cases) {
         server.importHistory = info((ImportHistoryTypes.Status) status[0], (String) status[1]);
         // Read through the data service by property name; each value is prefixed with the server
         // name and a colon, for example vc1:PAUSED.
         assertEquals("vc1:" + status[2], QueryUtil.getProperty(platform, new Object[] { root },
               "lazyImportStatus")[0].value);
      }

      ManagementServer old = new ManagementServer("guid-2", "vc2", "6.5.0");
      // The 6.5.0 server comes first and is skipped here too, so vc1's item is the only one.
      platform = ClientPlatform.start(new ManagementServer[] { old, server });
      PropertyRequestSpec request = new PropertyRequestSpec();
      request.objects = new Object[] { rootOf(old), root };
      request.properties = new PropertySpec[] { new PropertySpec() };
      ResultSet result = provider(LazyImportStatusPropertyProvider.class).getProperties(request);
      assertEquals(1, result.items.length);
      // PENDING is left over from the last table row, because server keeps that history across the
      // restart.
      assertEquals("vc1:PENDING", result.items[0].properties[0].value);

      server.importHistoryFault = new MethodFault("import history unavailable");
      // Through QueryUtil the fault is thrown as a CompositeException instead of being returned in
      // error.
      assertTrue(assertThrows(Exception.class, () -> QueryUtil.getProperty(platform,
            new Object[] { root }, "lazyImportStatus")) instanceof CompositeException);
   }

   @Test
   public void notifiesDataOfConnectedServers() {
      ManagementServer second = new ManagementServer("guid-2", "vc2", "7.0.3");
      ManagementServer down = new ManagementServer("guid-3", "vc3", "7.0.3");
      // Marks this server disconnected, and it is started in the standalone group.
      down.connectionErrorCode = "cannotConnect";
      server.updateMessage("Maintenance at noon");
      server.importHistory = info(ImportHistoryTypes.Status.SUCCEEDED, null);
      platform = ClientPlatform.start(new ManagementServer[] { server, second },
            new ManagementServer[] { down });

      // All connected servers fold into one notification of type vc-data-notification, keyed by
      // each root folder's URN; the disconnected server is left out, giving two entries.
      List<NotificationData> notifications = provider(VcDataNotificationsProvider.class)
            .getNotificationData();
      assertEquals(1, notifications.size());
      assertEquals("vc-data-notification", notifications.get(0).type);
      Map<?, ?> byServer = (Map<?, ?>) notifications.get(0).notification;
      assertEquals(2, byServer.size());
      Map<?, ?> first = (Map<?, ?>) byServer.get("urn:vmomi:Folder:group-d1:guid-1");
      // The per-server map carries the message of the day and the same import history object.
      assertEquals("Maintenance at noon", first.get("messageOfTheDay"));
      assertSame(server.importHistory, first.get("lazyImportData"));
      // The second server appears even though neither a message nor a history was set on it.
      assertTrue(byServer.containsKey("urn:vmomi:Folder:group-d1:guid-2"));

      platform = ClientPlatform.start(new ManagementServer[] { down });
      // With only a disconnected server, the result is an empty list rather than one notification
      // with an empty map.
      assertEquals(Collections.emptyList(),
            provider(VcDataNotificationsProvider.class).getNotificationData());
   }

   @Test
   public void findsTrustedHostsOfKmsAndAttestationServices() throws Exception {
      VCenterLangleyKmsPropertyProvider trusted = provider(VCenterLangleyKmsPropertyProvider.class);
      ServicesTypes.Summary kms = new ServicesTypes.Summary();
      kms.address = new NetworkAddress("trust.example.com", 443);
      server.kmsServices.add(kms);
      // A KMS service alone is not enough for availability; an attestation service is also needed.
      assertFalse(trusted.getIsTrustedClusterAvailable(root));

      com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.Summary attestation =
            new com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.Summary();
      attestation.address = new NetworkAddress("trust.example.com", 443);
      server.attestationServices.add(attestation);
      assertTrue(trusted.getIsTrustedClusterAvailable(root));

      // Both services share trust.example.com:443 and come back as one host entry that holds the
      // very summary objects added.
      List<TrustedHostData> hosts = trusted.getTrustedHosts(root);
      assertEquals(1, hosts.size());
      assertSame(kms, hosts.get(0).kmsService);
      assertSame(attestation, hosts.get(0).attestationService);
   }

   private static ManagedObjectReference rootOf(ManagementServer server) {
      return server.getServiceInstanceContent().rootFolder;
   }

   private static ImportHistoryTypes.Info info(ImportHistoryTypes.Status status, String errorId) {
      ImportHistoryTypes.Info info = new ImportHistoryTypes.Info();
      info.status = status;
      // A non-null errorId attaches a result with one error of that id; null leaves result unset,
      // so there is no errors list at all.
      if (errorId != null) {
         Notification error = new Notification();
         error.id = errorId;
         info.result = new Notifications();
         info.result.errors = Collections.singletonList(error);
      }
      return info;
   }
}
