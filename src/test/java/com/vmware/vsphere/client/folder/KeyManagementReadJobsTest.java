/*
 * Checks the read side of key management against a seeded server. The @Before method builds one
 * default provider with four servers in distinct trust and certificate states, plus two providers
 * with no servers, and each test reads them back through VCenterKmipPropertyProvider. Several
 * tests then change the seeded provider (default flag, status failure, privileges, stored CSR or
 * certificate) partway through and read again, so the order of steps inside a test matters. Task
 * results are read through taskInfo on the task reference a call returns.
 */
package com.vmware.vsphere.client.folder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.encryption.CryptoManagerKmip;
import com.vmware.vim.binding.vim.encryption.KeyProviderId;
import com.vmware.vim.binding.vim.encryption.KmipClusterInfo;
import com.vmware.vim.binding.vim.encryption.KmipServerInfo;
import com.vmware.vsphere.client.folder.impl.VCenterKmipPropertyProvider;
import com.vmware.vsphere.client.folder.keyServers.KeyProviderRetrieveServerCertificatesSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipClusterStatusSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipRetrieveServerCertificateSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipServerInfo.CertStatus;
import com.vmware.vsphere.client.folder.keyServers.KmipServerInfo.ConnectionStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import standin.KeyManagement;

/**
 * Key management reads.
 */
public class KeyManagementReadJobsTest extends PluginTestSupport {

   /**
    * Seconds in one day. certificateInfo adds its argument in Calendar.SECOND units, so 3 * DAY
    * puts expiry three days ahead.
    */
   private static final int DAY = 86400;

   private VCenterKmipPropertyProvider kmip;
   /**
    * The seeded default provider kp1, kept so tests can change its flags and stored CSR after
    * seeding.
    */
   private KeyManagement.KeyProvider provider;
   /**
    * Servers s1..s4 of kp1 at indexes 0..3; the array length drives both the seeding loop and the
    * status-checking loop.
    */
   private KeyManagement.KeyServer[] servers = new KeyManagement.KeyServer[4];

   /**
    * Key provider kp1, the default: s1 without trust or certificate info, s2 trusting the server
    * with a good certificate, s3 trusted both ways about to expire, s4 trusted by the server and
    * expired. A native provider and a trusted provider beside it.
    */
   @Before
   public void seedKeyProviders() {
      // JUnit 4 runs superclass @Before methods first, so server and root already exist here.
      kmip = provider(VCenterKmipPropertyProvider.class);
      // Without this privilege the default-status read returns a noPermission result, as the end
      // of readsDefaultClusterStatus shows.
      server.privileges.add(KeyManagement.PRIVILEGE);
      provider = server.keyManagement.addKeyProvider("kp1", KeyManagement.VCENTER_TYPE);
      provider.isDefault = true;
      // Names become s1..s4 and addresses 10.0.0.1..10.0.0.4; the listing test expects map keys
      // made of provider name plus server name, e.g. kp1s2.
      for (int i = 0; i < servers.length; i++) {
         servers[i] = provider.addServer("s" + (i + 1), "10.0.0." + (i + 1), 5696);
         servers[i].info.userName = "admin";
         // Distinct certificate strings let readsTrustedServerCertificates tell which server each
         // returned certificate belongs to.
         servers[i].certificate = "CERT-s" + (i + 1);
      }
      // s2 trusts one way only, expected CLIENT_TRUST_SERVER, and its certificate has 30 days
      // left, expected GOOD.
      servers[1].clientTrustServer = true;
      servers[1].certInfo = certificateInfo(30 * DAY);
      // s3 trusts both ways, expected CONNECTED, and expires in 3 days, expected ABOUT_TO_EXPIRE.
      servers[2].clientTrustServer = servers[2].serverTrustClient = true;
      servers[2].certInfo = certificateInfo(3 * DAY);
      // s4 is trusted only by the server, expected SERVER_TRUST_CLIENT, and 0 seconds remain,
      // expected EXPIRED.
      servers[3].serverTrustClient = true;
      servers[3].certInfo = certificateInfo(0);
      // Client certificate with 60 days left; the status test expects clusterCertificateStatus
      // GOOD for each server from this.
      provider.clientCertInfo = certificateInfo(60 * DAY);
      // Neither of these two providers gets servers, so the server-info maps hold only kp1's four
      // entries while getKmipClusters counts three providers.
      server.keyManagement.addKeyProvider("native", KeyManagement.NATIVE_TYPE);
      // The trustAuthority type is what getAvailableTrustedKeyProviders returns, and
      // getKeyProviders leaves it out of its list.
      server.keyManagement.addKeyProvider("trusted", "trustAuthority");
   }

   @Test
   public void listsClustersAndServerInfos() throws Exception {
      assertEquals(3, kmip.getKmipClusters(root).length);
      Map<String, com.vmware.vsphere.client.folder.keyServers.KmipServerInfo> infos =
            kmip.getH5KmipServerInfos(root);
      // Comparing key lists checks order as well as content, so the returned map has to keep the
      // servers' seeding order.
      assertEquals(Arrays.asList("kp1s1", "kp1s2", "kp1s3", "kp1s4"), new ArrayList<>(infos.keySet()));
      assertEquals("10.0.0.2", infos.get("kp1s2").address);
      assertEquals("admin", infos.get("kp1s2").username);
      // useAsDefault reflects kp1.isDefault, set during seeding.
      assertTrue(infos.get("kp1s2").useAsDefault);
   }

   @Test
   public void readsServerStatusesFromTrustAndExpiry() throws Exception {
      Map<String, com.vmware.vsphere.client.folder.keyServers.KmipServerInfo> infos =
            kmip.getH5KmipServerInfosWithStatus(root);
      // Indexed like servers: s1 no trust, s2 client trusts server, s3 trust both ways, s4 server
      // trusts client.
      String[] connections = { ConnectionStatus.NO_TRUST_CONNECTION.name(),
            ConnectionStatus.CLIENT_TRUST_SERVER.name(), ConnectionStatus.CONNECTED.name(),
            ConnectionStatus.SERVER_TRUST_CLIENT.name() };
      // Follows certInfo: none gives NA, 30 days GOOD, 3 days ABOUT_TO_EXPIRE, 0 seconds EXPIRED.
      CertStatus[] certificates = { CertStatus.NA, CertStatus.GOOD, CertStatus.ABOUT_TO_EXPIRE,
            CertStatus.EXPIRED };
      for (int i = 0; i < servers.length; i++) {
         com.vmware.vsphere.client.folder.keyServers.KmipServerInfo info = infos.get("kp1s" + (i + 1));
         assertEquals(connections[i], info.connectionStatus);
         assertEquals(certificates[i], info.serverCertificateStatus);
         // Comes from kp1.clientCertInfo with 60 days left, the same for each server.
         assertEquals(CertStatus.GOOD, info.clusterCertificateStatus);
      }
      // The expiration date is notAfter in milliseconds, and the seconds count passes through
      // unchanged: 3 * 86400 = 259200.
      assertEquals(servers[1].certInfo.notAfter.getTime(), infos.get("kp1s2").serverExpirationDate);
      assertEquals(Integer.valueOf(3 * DAY), infos.get("kp1s3").serverSecondsBeforeExpiration);

      // A failure message on the provider turns each server's status into ERROR_RETRIEVING and is
      // copied into certificateErrorMessage.
      provider.statusFailure = "Key servers unreachable";
      for (com.vmware.vsphere.client.folder.keyServers.KmipServerInfo info :
            kmip.getH5KmipServerInfosWithStatus(root).values()) {
         assertEquals(ConnectionStatus.ERROR_RETRIEVING.name(), info.connectionStatus);
         assertEquals(CertStatus.ERROR_RETRIEVING, info.serverCertificateStatus);
         assertEquals("Key servers unreachable", info.certificateErrorMessage);
      }
   }

   @Test
   public void readsDefaultClusterStatus() throws Exception {
      // kp1 as a whole reads CLIENT_TRUST_SERVER and GOOD even though its servers span all four
      // connection states.
      KmipClusterStatusSpec status = kmip.getH5DefaultKmipClusterStatus(root);
      assertEquals("kp1", status.name);
      assertEquals(ConnectionStatus.CLIENT_TRUST_SERVER.name(), status.connectionStatus);
      assertEquals(CertStatus.GOOD, status.certificateStatus);
      assertTrue(kmip.getDefaultKmsClusterExists(root));
      assertEquals("kp1", kmip.getDefaultKmsClusterId(root));

      // Moving the default flag to the serverless native provider yields CONNECTED and GOOD.
      provider.isDefault = false;
      server.keyManagement.keyProviders.get("native").isDefault = true;
      status = kmip.getH5DefaultKmipClusterStatus(root);
      assertEquals(ConnectionStatus.CONNECTED.name(), status.connectionStatus);
      assertEquals(CertStatus.GOOD, status.certificateStatus);

      // With no default provider the status is null, the exists check is false and the id is an
      // empty string rather than null.
      server.keyManagement.keyProviders.get("native").isDefault = false;
      assertNull(kmip.getH5DefaultKmipClusterStatus(root));
      assertFalse(kmip.getDefaultKmsClusterExists(root));
      assertEquals("", kmip.getDefaultKmsClusterId(root));

      // Without privileges the read returns a status flagged noPermission instead of null.
      server.privileges.clear();
      assertTrue(kmip.getH5DefaultKmipClusterStatus(root).noPermission);
   }

   @Test
   public void listsKeyProvidersWithAStatusTask() throws Exception {
      // A second vCenter provider whose two servers carry different proxy addresses.
      KeyManagement.KeyProvider mixed = server.keyManagement.addKeyProvider("kp2", KeyManagement.VCENTER_TYPE);
      mixed.addServer("m1", "10.0.1.1", 5696).info.proxyAddress = "proxy-a";
      mixed.addServer("m2", "10.0.1.2", 5696).info.proxyAddress = "proxy-b";

      // Provider data comes back at once with servers still RETRIEVING, and the real statuses come
      // from the task in statusRetreivalTask.
      KeyProvidersWithStatusData providers = kmip.getKeyProviders(root);
      KeyProviderData[] data = providers.keyProviderData;
      // Listed as kp1, native, kp2; the trustAuthority provider is left out.
      assertEquals(Arrays.asList("kp1", "native", "kp2"),
            Arrays.asList(data[0].keyProviderName, data[1].keyProviderName, data[2].keyProviderName));
      assertTrue(data[0].isDefaultKeyProvider);
      assertFalse(data[2].isDefaultKeyProvider);
      assertEquals(ConnectionStatus.RETRIEVING.name(), data[0].servers[0].connectionStatus);
      assertEquals(CertStatus.NA, data[0].servers[0].serverExpDate.certStatus);
      assertEquals("admin", data[0].username);
      assertFalse(data[0].hasDiffOptionalSettings);
      // kp2's servers disagree on proxy address, so it is flagged and its shared proxyAddress
      // stays null; kp1's servers all match.
      assertTrue(data[2].hasDiffOptionalSettings);
      assertNull(data[2].proxyAddress);
      // One ClusterStatus per listed provider in the same order: index 0 is kp1 with four servers,
      // index 2 is kp2, whose second server is m2.
      CryptoManagerKmip.ClusterStatus[] statuses =
            (CryptoManagerKmip.ClusterStatus[]) taskInfo(providers.statusRetreivalTask).result;
      assertEquals(4, statuses[0].servers.length);
      assertEquals("m2", statuses[2].servers[1].name);

      data = kmip.getAvailableTrustedKeyProviders(root).keyProviderData;
      assertEquals(1, data.length);
      assertEquals("trusted", data[0].keyProviderName);

      // With no crypto manager in the service content, the provider data is null, not an empty
      // array.
      server.getServiceInstanceContent().cryptoManager = null;
      assertNull(kmip.getKeyProviders(root).keyProviderData);
   }

   @Test
   public void startsStatusTaskForGivenClusters() throws Exception {
      // All three seeded providers, the trusted one included, are passed, so the task result holds
      // three statuses.
      KmipClusterInfo[] clusters = kmip.getKmipClusters(root);
      TaskInfo task = taskInfo(kmip.getKmipClustersStatus(root, clusters).task);
      assertEquals(3, ((CryptoManagerKmip.ClusterStatus[]) task.result).length);

      // An id that matches no provider fails the task; the error is found on the TaskInfo rather
      // than thrown by the call.
      KmipClusterInfo unknown = new KmipClusterInfo();
      unknown.clusterId = new KeyProviderId("unknown");
      assertNotNull(taskInfo(kmip.getKmipClustersStatus(root, new Object[] { unknown }).task).error);
   }

   @Test
   public void readsTrustedServerCertificates() throws Exception {
      // Single-server lookup by cluster name and the server's own info object.
      KmipRetrieveServerCertificateSpec one = new KmipRetrieveServerCertificateSpec();
      one.clusterName = "kp1";
      one.serverInfo = servers[1].info;
      assertEquals("CERT-s2", kmip.getKmipServerTrustedCertificate(root, one).certificate);

      // The batch result keeps the order of serversInfo, here s4 then s1.
      KeyProviderRetrieveServerCertificatesSpec all = new KeyProviderRetrieveServerCertificatesSpec();
      all.keyProviderId = "kp1";
      all.serversInfo = new KmipServerInfo[] { servers[3].info, servers[0].info };
      CryptoManagerKmip.ServerCertInfo[] certificates = kmip.getKeyProviderTrustedCertificates(root, all);
      assertArrayEquals(new String[] { "CERT-s4", "CERT-s1" },
            new String[] { certificates[0].certificate, certificates[1].certificate });
   }

   @Test
   public void readsStoredOrNewCsr() throws Exception {
      // With no stored CSR a new one is generated, and it is not saved on the provider.
      String generated = kmip.getKmipCsrCertificate(root, "kp1");
      assertTrue(generated.startsWith("-----BEGIN CERTIFICATE REQUEST-----"));
      assertNull(provider.clientCsr);
      // Once a CSR is stored, the plain read returns it as it is.
      provider.clientCsr = "STORED-CSR";
      assertEquals("STORED-CSR", kmip.getKmipCsrCertificate(root, "kp1"));
      // The new-CSR call generates on each call, so two calls differ, and neither replaces the
      // stored CSR.
      assertNotEquals(kmip.getKmipNewCsrCertificate(root, "kp1"), kmip.getKmipNewCsrCertificate(root, "kp1"));
      assertEquals("STORED-CSR", provider.clientCsr);
   }

   @Test
   public void readsStoredOrNewSelfSignedClientCertificate() throws Exception {
      // The first read generates a self-signed certificate and stores it with its way set to
      // selfSigned, so the second read returns the same text.
      String certificate = kmip.getKmipClientCertificate(root, "kp1");
      assertTrue(certificate.startsWith("-----BEGIN CERTIFICATE-----"));
      assertEquals(certificate, provider.clientCertificate);
      assertEquals("selfSigned", provider.clientCertificateWay);
      assertEquals(certificate, kmip.getKmipClientCertificate(root, "kp1"));

      // A new certificate differs from the stored one but does not overwrite it.
      assertNotEquals(certificate, kmip.getKmipNewClientCertificate(root, "kp1"));
      assertEquals(certificate, provider.clientCertificate);
   }

   /**
    * Builds certificate info expiring the given number of seconds from now; 0 gives a notAfter of
    * the current instant, which the status test expects as EXPIRED.
    */
   private static CryptoManagerKmip.CertificateInfo certificateInfo(int secondsBeforeExpire) {
      CryptoManagerKmip.CertificateInfo info = new CryptoManagerKmip.CertificateInfo();
      info.secondsBeforeExpire = secondsBeforeExpire;
      // notAfter is derived from the same seconds count, so both fields agree; 259200 seconds puts
      // it three days ahead.
      info.notAfter = Calendar.getInstance();
      info.notAfter.add(Calendar.SECOND, secondsBeforeExpire);
      return info;
   }
}
