/*
 * Applies key management changes through one mutation provider and inspects
 * server.keyManagement.keyProviders directly afterwards. New servers, providers and trusted
 * registrations go through add; edits, certificates, the default and provider removal go through
 * apply; single servers are removed through remove. Each test runs after @Before grants the key
 * management privilege and fetches the provider. The helpers fill server and provider specs with a
 * fixed name, port, credentials and proxy, so a test varies only what it checks. Errors are
 * expected in OperationResult.error, not thrown.
 */
package com.vmware.vsphere.client.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vsphere.client.folder.impl.VCenterKmipMutationProvider;
import com.vmware.vsphere.client.folder.keyServers.KeyProviderCreateSpec;
import com.vmware.vsphere.client.folder.keyServers.KeyProviderRemovalSpec;
import com.vmware.vsphere.client.folder.keyServers.KeyProviderUpdateServerCertificateSpec;
import com.vmware.vsphere.client.folder.keyServers.KeyProviderUpdateSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipCertificateType;
import com.vmware.vsphere.client.folder.keyServers.KmipEditServerInfoSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipServerInfoSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipServerRemovalSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipSetDefaultClusterInfoSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipUpdateCertificatePrivateKeySpec;
import com.vmware.vsphere.client.folder.keyServers.KmipUpdateClientCertificateSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipUpdateServerCertificateSpec;
import com.vmware.vsphere.client.folder.keyServers.KmsServerData;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import standin.KeyManagement;

/**
 * Key management changes.
 */
public class KeyManagementChangeJobsTest extends PluginTestSupport {

   private VCenterKmipMutationProvider kmip;
   /**
    * Holds the same map object as the server, so tests see changes, including clear(), without
    * reading it again.
    */
   private Map<String, KeyManagement.KeyProvider> providers;

   @Before
   public void grantKeyManagement() {
      kmip = provider(VCenterKmipMutationProvider.class);
      server.privileges.add(KeyManagement.PRIVILEGE);
      providers = server.keyManagement.keyProviders;
   }

   @Test
   public void setsTheDefaultCluster() {
      // kp1 starts as the default; making kp2 the default must clear kp1's flag, so the flag moves
      // instead of a second default being added.
      server.keyManagement.addKeyProvider("kp1", KeyManagement.VCENTER_TYPE).isDefault = true;
      server.keyManagement.addKeyProvider("kp2", KeyManagement.VCENTER_TYPE);
      KmipSetDefaultClusterInfoSpec spec = new KmipSetDefaultClusterInfoSpec();
      spec.clusterName = "kp2";
      assertNull(kmip.apply(root, spec).error);
      assertFalse(providers.get("kp1").isDefault);
      assertTrue(providers.get("kp2").isDefault);
      // A null spec reports an invalid entity in error instead of throwing.
      assertEquals("The entity is not valid.",
            kmip.apply(root, (KmipSetDefaultClusterInfoSpec) null).error.getMessage());
   }

   @Test
   public void addsAndEditsKeyServers() {
      // The first server named for kp1 creates that provider with the vCenter management type,
      // stores the password because isPasswordChanged is true, and trusts the given certificate.
      KmipServerInfoSpec spec = serverSpec(new KmipServerInfoSpec(), "10.0.0.1", true, "pw");
      spec.trustedCert = "SERVER-CERT";
      OperationResult result = kmip.add(spec);
      assertEquals(root, result.entity);
      KeyManagement.KeyProvider provider = providers.get("kp1");
      assertEquals(KeyManagement.VCENTER_TYPE, provider.managementType);
      assertEquals("pw", provider.servers.get("s1").password);
      assertEquals(Arrays.asList("SERVER-CERT"), provider.trustedServerCertificates);

      // An edit with isPasswordChanged false changes the address but keeps the stored password,
      // ignoring the spec's value.
      kmip.apply(root, serverSpec(new KmipEditServerInfoSpec(), "10.0.0.2", false, "ignored"));
      assertEquals("10.0.0.2", provider.servers.get("s1").info.address);
      assertEquals("pw", provider.servers.get("s1").password);
      KmipEditServerInfoSpec edit = serverSpec(new KmipEditServerInfoSpec(), "10.0.0.2", true, "new");
      edit.trustedCert = "SERVER-CERT-2";
      // With the flag set, the password is replaced and the second certificate is added beside the
      // first, giving two.
      kmip.apply(root, edit);
      assertEquals("new", provider.servers.get("s1").password);
      assertEquals(2, provider.trustedServerCertificates.size());
      // Adding s1 to kp1 again reports an error.
      assertNotNull(kmip.add(serverSpec(new KmipServerInfoSpec(), "10.0.0.3", false, null)).error);
   }

   @Test
   public void updatesClientCertificateByType() {
      KeyManagement.KeyProvider provider = server.keyManagement.addKeyProvider("kp1", KeyManagement.VCENTER_TYPE);
      KmipCertificateType[] types = { KmipCertificateType.ROOT_CA, KmipCertificateType.SELF_SIGNED,
            KmipCertificateType.SIGNED_CSR };
      // Paired by index with types: ROOT_CA and SELF_SIGNED both record selfSigned, SIGNED_CSR
      // records kmsSignedCsr, and each call replaces the stored certificate.
      String[] ways = { "selfSigned", "selfSigned", "kmsSignedCsr" };
      for (int i = 0; i < types.length; i++) {
         KmipUpdateClientCertificateSpec spec = new KmipUpdateClientCertificateSpec();
         spec.clusterName = "kp1";
         spec.certificate = "CLIENT-CERT-" + i;
         spec.type = types[i];
         kmip.apply(root, spec);
         assertEquals(spec.certificate, provider.clientCertificate);
         assertEquals(ways[i], provider.clientCertificateWay);
      }
      KmipUpdateCertificatePrivateKeySpec withKey = new KmipUpdateCertificatePrivateKeySpec();
      withKey.clusterName = "kp1";
      withKey.certificate = "CLIENT-CERT-KEYED";
      withKey.privateKey = "PRIVATE-KEY";
      // A certificate sent with its private key stores both together.
      kmip.apply(root, withKey);
      assertEquals("CLIENT-CERT-KEYED", provider.clientCertificate);
      assertEquals("PRIVATE-KEY", provider.clientPrivateKey);
   }

   @Test
   public void uploadsServerCertificates() {
      KeyManagement.KeyProvider provider = server.keyManagement.addKeyProvider("kp1", KeyManagement.VCENTER_TYPE);
      KmipUpdateServerCertificateSpec one = new KmipUpdateServerCertificateSpec();
      one.clusterName = "kp1";
      one.certificate = "CERT-1";
      kmip.apply(root, one);
      KeyProviderUpdateServerCertificateSpec list = new KeyProviderUpdateServerCertificateSpec();
      list.keyProviderId = "kp1";
      list.certificates = new String[] { "CERT-2", "CERT-3" };
      // Single and list uploads append in order to the same trusted list: CERT-1, then CERT-2 and
      // CERT-3.
      assertNull(kmip.apply(root, list).error);
      assertEquals(Arrays.asList("CERT-1", "CERT-2", "CERT-3"), provider.trustedServerCertificates);
      list.keyProviderId = "unknown";
      // An unknown key provider id fails in error.
      assertNotNull(kmip.apply(root, list).error);
   }

   @Test
   public void registersTrustedKeyProviders() {
      TrustedKeyProviderRegisterSpec spec = new TrustedKeyProviderRegisterSpec();
      spec.vcReference = root;
      spec.managementType = "trustAuthority";
      spec.keyProviderIds = new String[] { "t1" };
      kmip.add(spec);
      // A single trusted provider registered into an empty set keeps the given management type and
      // becomes the default.
      assertEquals("trustAuthority", providers.get("t1").managementType);
      assertTrue(providers.get("t1").isDefault);

      providers.clear();
      // After clearing, registering two ids at once leaves both of them non-default.
      spec.keyProviderIds = new String[] { "t2", "t3" };
      assertNull(kmip.add(spec).error);
      assertFalse(providers.get("t2").isDefault || providers.get("t3").isDefault);
      // Registering the same ids again fails.
      assertNotNull(kmip.add(spec).error);
   }

   @Test
   public void createsKeyProviderWithItsServers() {
      KeyProviderCreateSpec spec = providerSpec(new KeyProviderCreateSpec(), "kp1",
            kmsServer("a", false), kmsServer("b", false));
      assertNull(kmip.add(spec).error);
      KeyManagement.KeyProvider provider = providers.get("kp1");
      // The first provider becomes the default, and the shared user name, proxy and password are
      // copied to every server.
      assertTrue(provider.isDefault);
      for (KeyManagement.KeyServer keyServer : provider.servers.values()) {
         assertEquals("admin", keyServer.info.userName);
         assertEquals("proxy.example.com", keyServer.info.proxyAddress);
         assertEquals(Integer.valueOf(3128), keyServer.info.proxyPort);
         assertEquals("pw", keyServer.password);
      }

      // A second provider does not take over the default.
      assertNull(kmip.add(providerSpec(new KeyProviderCreateSpec(), "kp2", kmsServer("a", false))).error);
      assertFalse(providers.get("kp2").isDefault);

      KeyProviderCreateSpec clash = providerSpec(new KeyProviderCreateSpec(), "kp1",
            kmsServer("c", false), kmsServer("b", false));
      // Re-adding kp1 with b, which it already holds, fails, and c is not added either, so kp1
      // still has two servers.
      assertEquals("A key server of this name already exists in the key provider.",
            kmip.add(clash).error.getMessage());
      // The call masks the password in the caller's spec as *** even when it fails.
      assertEquals("***", clash.password);
      assertEquals(2, provider.servers.size());
   }

   @Test
   public void updatesKeyProviderServers() {
      kmip.add(providerSpec(new KeyProviderCreateSpec(), "kp1", kmsServer("a", false),
            kmsServer("b", false)));
      // Server a, marked isUpdated, edits the existing entry, d is new and b is listed for
      // deletion.
      KeyProviderUpdateSpec spec = providerSpec(new KeyProviderUpdateSpec(), "kp1",
            kmsServer("a", true), kmsServer("d", false));
      spec.kmsServers[0].address = "10.9.9.9";
      spec.deletedKmsNames = new String[] { "b" };
      assertNull(kmip.apply(root, spec).error);
      Map<String, KeyManagement.KeyServer> servers = providers.get("kp1").servers;
      // The result keeps a in its place and appends d after it, with b gone.
      assertEquals(Arrays.asList("a", "d"), Arrays.asList(servers.keySet().toArray()));
      assertEquals("10.9.9.9", servers.get("a").info.address);

      spec.deletedKmsNames = new String[] { "b" };
      // Applying the same spec a second time reports an error.
      assertNotNull(kmip.apply(root, spec).error);
      assertEquals("***", spec.password);
   }

   @Test
   public void removesKeyServerAndKeyProvider() {
      server.keyManagement.addKeyProvider("kp1", KeyManagement.VCENTER_TYPE).addServer("s1", "10.0.0.1", 5696);
      KmipServerRemovalSpec serverRemoval = new KmipServerRemovalSpec();
      serverRemoval.clusterName = "kp1";
      serverRemoval.serverName = "s1";
      // Removing s1 empties kp1 but keeps the provider itself; a second removal fails.
      assertNull(kmip.remove(root, serverRemoval).error);
      assertTrue(providers.get("kp1").servers.isEmpty());
      assertNotNull(kmip.remove(root, serverRemoval).error);

      KeyProviderRemovalSpec providerRemoval = new KeyProviderRemovalSpec();
      providerRemoval.keyProviderId = "kp1";
      // Provider removal goes through apply, not remove, and drops kp1 from the map.
      assertNull(kmip.apply(root, providerRemoval).error);
      assertTrue(providers.isEmpty());
   }

   /**
    * Generic so one helper fills both new and edit server specs and returns the caller's subtype;
    * it always uses kp1, s1 and port 5696.
    */
   private <T extends KmipServerInfoSpec> T serverSpec(T spec, String address,
         boolean isPasswordChanged, String password) {
      spec.vcReference = root;
      spec.clusterName = "kp1";
      spec.name = "s1";
      spec.address = address;
      spec.port = 5696;
      spec.isPasswordChanged = isPasswordChanged;
      spec.password = password;
      return spec;
   }

   /**
    * Always sets user admin, proxy proxy.example.com:3128 and password pw with isPasswordChanged
    * true, so the create tests can check these on every server.
    */
   private <T extends KeyProviderCreateSpec> T providerSpec(T spec, String keyProviderId,
         KmsServerData... servers) {
      spec.vcReference = root;
      spec.keyProviderId = keyProviderId;
      spec.kmsServers = servers;
      spec.username = "admin";
      spec.proxyAddress = "proxy.example.com";
      spec.proxyPort = 3128;
      spec.isPasswordChanged = true;
      spec.password = "pw";
      return spec;
   }

   private static KmsServerData kmsServer(String name, boolean isUpdated) {
      KmsServerData data = new KmsServerData();
      data.name = name;
      // Builds the address from the name, for example 10.0.0.a, so each server's address differs
      // by name.
      data.address = "10.0.0." + name;
      data.port = 5696;
      data.isUpdated = isUpdated;
      return data;
   }
}
