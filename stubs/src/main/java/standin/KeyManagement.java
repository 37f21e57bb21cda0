// Stand-in of the management server's key-management manager: key providers (clusters of key
// servers), their certificates and trust, in memory. Reads need the key-management privilege.
// The public fields and the add methods are the seed calls that give it input.
package standin;

import com.vmware.vim.binding.vim.encryption.CryptoManagerKmip;
import com.vmware.vim.binding.vim.encryption.KeyProviderId;
import com.vmware.vim.binding.vim.encryption.KmipClusterInfo;
import com.vmware.vim.binding.vim.encryption.KmipServerInfo;
import com.vmware.vim.binding.vim.encryption.KmipServerSpec;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class KeyManagement implements CryptoManagerKmip {

   public static final String PRIVILEGE = "Cryptographer.ManageKeyServers";
   public static final String VCENTER_TYPE = KmipClusterInfo.KmsManagementType.vCenter.name();
   public static final String NATIVE_TYPE = KmipClusterInfo.KmsManagementType.nativeProvider.name();

   public final Map<String, KeyProvider> keyProviders = new LinkedHashMap<>();
   private final ManagementServer server;
   private int generated;

   KeyManagement(ManagementServer server) {
      this.server = server;
   }

   public KeyProvider addKeyProvider(String id, String managementType) {
      if (keyProviders.containsKey(id)) {
         throw new MethodFault("A key provider " + id + " already exists");
      }
      KeyProvider provider = new KeyProvider(id, managementType);
      keyProviders.put(id, provider);
      return provider;
   }

   /** The trust flags and certificate info are as seeded; uploads and client certificates add trust. */
   public static class KeyProvider {
      public final String id;
      public final String managementType;
      public boolean isDefault;
      public final Map<String, KeyServer> servers = new LinkedHashMap<>();
      public final List<String> trustedServerCertificates = new ArrayList<>();
      public String clientCertificate;
      public String clientPrivateKey;
      /** How the client certificate came: selfSigned, kmsSignedCsr or uploaded. */
      public String clientCertificateWay;
      public String clientCsr;
      public CertificateInfo clientCertInfo;
      /** When set, status retrieval for this provider fails with this message. */
      public String statusFailure;

      KeyProvider(String id, String managementType) {
         this.id = id;
         this.managementType = managementType;
      }

      public KeyServer addServer(String name, String address, int port) {
         KeyServer server = new KeyServer();
         server.info = new KmipServerInfo();
         server.info.name = name;
         server.info.address = address;
         server.info.port = port;
         servers.put(name, server);
         return server;
      }
   }

   public static class KeyServer {
      public KmipServerInfo info;
      public String password;
      public String certificate;
      public boolean clientTrustServer;
      public boolean serverTrustClient;
      public CertificateInfo certInfo;
   }

   // ---- Reads ----

   @Override
   public KmipClusterInfo[] listKmipServers(Integer limit) {
      // The limit argument is ignored in this stub, so every key provider is listed; in the
      // vSphere API the limit caps how many clusters the call returns.
      return listKmsClusters(true, -1, -1);
   }

   /** Only statusFilter -1, any status, is known to the stand-in. */
   @Override
   public KmipClusterInfo[] listKmsClusters(Boolean includeServers, Integer managementTypeFilter,
         Integer statusFilter) {
      checkPrivilege();
      List<KmipClusterInfo> clusters = new ArrayList<>();
      for (KeyProvider provider : keyProviders.values()) {
         int typeBit = VCENTER_TYPE.equals(provider.managementType) ? 1
               : NATIVE_TYPE.equals(provider.managementType) ? 2 : 4;
         if ((managementTypeFilter & typeBit) != 0) {
            KmipClusterInfo cluster = new KmipClusterInfo();
            cluster.clusterId = new KeyProviderId(provider.id);
            cluster.managementType = provider.managementType;
            cluster.useAsDefault = provider.isDefault;
            cluster.servers = includeServers ? provider.servers.values().stream()
                  .map(server -> server.info).toArray(KmipServerInfo[]::new) : null;
            clusters.add(cluster);
         }
      }
      return clusters.toArray(new KmipClusterInfo[0]);
   }

   @Override
   public KeyProviderId getDefaultKmsCluster(ManagedObjectReference entity, Boolean defaultsToParent) {
      checkPrivilege();
      // The entity and defaultsToParent arguments are ignored in this stub, so the single provider
      // flagged as default comes back for any entity; the vSphere API can also answer with a
      // default set on the given entity or, when asked, on its parents.
      for (KeyProvider provider : keyProviders.values()) {
         if (provider.isDefault) {
            return new KeyProviderId(provider.id);
         }
      }
      return null;
   }

   /** A task whose result holds one status a given cluster; an unknown provider fails the task. */
   @Override
   public ManagedObjectReference retrieveKmipServersStatus(KmipClusterInfo[] clusters) {
      checkPrivilege();
      ClusterStatus[] statuses = new ClusterStatus[clusters.length];
      try {
         for (int i = 0; i < clusters.length; i++) {
            KeyProvider provider = getKeyProvider(clusters[i].clusterId);
            if (provider.statusFailure != null) {
               throw new MethodFault(provider.statusFailure);
            }
            statuses[i] = new ClusterStatus();
            statuses[i].clusterId = new KeyProviderId(provider.id);
            statuses[i].clientCertInfo = provider.clientCertInfo;
            statuses[i].servers = provider.servers.values().stream().map(server -> {
               ServerStatus status = new ServerStatus();
               status.name = server.info.name;
               status.clientTrustServer = server.clientTrustServer
                     || !provider.trustedServerCertificates.isEmpty();
               status.serverTrustClient = server.serverTrustClient
                     || provider.clientCertificate != null;
               status.certInfo = server.certInfo;
               return status;
            }).toArray(ServerStatus[]::new);
         }
      } catch (MethodFault fault) {
         return server.createTask("CryptoManagerKmip.retrieveKmipServersStatus", null, fault);
      }
      return server.createTask("CryptoManagerKmip.retrieveKmipServersStatus", statuses);
   }

   @Override
   public ServerCertInfo retrieveKmipServerCert(KeyProviderId keyProvider, KmipServerInfo serverInfo) {
      checkPrivilege();
      ServerCertInfo certInfo = new ServerCertInfo();
      certInfo.certificate = getKeyServer(keyProvider, serverInfo.name).certificate;
      return certInfo;
   }

   @Override
   public void retrieveKmipServerCert(KeyProviderId keyProvider, KmipServerInfo serverInfo,
         BlockingFuture<ServerCertInfo> future) {
      complete(future, () -> retrieveKmipServerCert(keyProvider, serverInfo));
   }

   @Override
   public String retrieveClientCsr(KeyProviderId cluster) {
      checkPrivilege();
      return getKeyProvider(cluster).clientCsr;
   }

   /** A new request each call; nothing is stored. */
   @Override
   public String generateClientCsr(KeyProviderId cluster, BlockingFuture<String> future) {
      // The future argument is never completed in this stub, while the vmomi bindings complete the
      // future passed to an asynchronous call; only the returned string carries the result.
      return generate(cluster, "CERTIFICATE REQUEST");
   }

   @Override
   public String retrieveClientCert(KeyProviderId cluster) {
      checkPrivilege();
      return getKeyProvider(cluster).clientCertificate;
   }

   /** A new certificate each call; nothing is stored. */
   @Override
   public String generateSelfSignedClientCert(KeyProviderId cluster, BlockingFuture<String> future) {
      // As with generateClientCsr, the future is left uncompleted in this stub.
      return generate(cluster, "CERTIFICATE");
   }

   // ---- Changes ----

   @Override
   public void updateSelfSignedClientCert(KeyProviderId cluster, String certificate) {
      setClientCertificate(cluster, certificate, null, "selfSigned");
   }

   @Override
   public void updateKmsSignedCsrClientCert(KeyProviderId cluster, String certificate) {
      setClientCertificate(cluster, certificate, null, "kmsSignedCsr");
   }

   @Override
   public void uploadClientCert(KeyProviderId cluster, String certificate, String privateKey) {
      setClientCertificate(cluster, certificate, privateKey, "uploaded");
   }

   @Override
   public void uploadKmipServerCert(KeyProviderId cluster, String certificate) {
      checkPrivilege();
      getKeyProvider(cluster).trustedServerCertificates.add(certificate);
   }

   @Override
   public void uploadKmipServerCert(KeyProviderId cluster, String certificate,
         BlockingFuture<Void> future) {
      run(future, () -> uploadKmipServerCert(cluster, certificate));
   }

   /** Adds the server to its provider, making a vCenter provider when it is new. */
   @Override
   public void registerKmipServer(KmipServerSpec spec) {
      checkPrivilege();
      KeyProvider provider = keyProviders.get(spec.clusterId.id);
      if (provider != null && provider.servers.containsKey(spec.info.name)) {
         throw new MethodFault("A key server " + spec.info.name + " already exists in " + spec.clusterId.id);
      }
      if (provider == null) {
         provider = addKeyProvider(spec.clusterId.id, VCENTER_TYPE);
      }
      KeyServer server = new KeyServer();
      server.info = spec.info;
      server.password = spec.password;
      provider.servers.put(spec.info.name, server);
   }

   @Override
   public void registerKmipServer(KmipServerSpec spec, BlockingFuture<Void> future) {
      run(future, () -> registerKmipServer(spec));
   }

   /** Replaces the server's info; a spec without password keeps the old one. */
   @Override
   public void updateKmipServer(KmipServerSpec spec) {
      checkPrivilege();
      KeyServer server = getKeyServer(spec.clusterId, spec.info.name);
      server.info = spec.info;
      if (spec.password != null) {
         server.password = spec.password;
      }
   }

   @Override
   public void updateKmipServer(KmipServerSpec spec, BlockingFuture<Void> future) {
      run(future, () -> updateKmipServer(spec));
   }

   @Override
   public void removeKmipServer(KeyProviderId clusterId, String serverName) {
      checkPrivilege();
      getKeyServer(clusterId, serverName);
      getKeyProvider(clusterId).servers.remove(serverName);
   }

   @Override
   public void removeKmipServer(KeyProviderId clusterId, String serverName,
         BlockingFuture<Void> future) {
      run(future, () -> removeKmipServer(clusterId, serverName));
   }

   @Override
   public void registerKmsCluster(KeyProviderId clusterId, String managementType,
         BlockingFuture<Void> future) {
      run(future, () -> {
         checkPrivilege();
         addKeyProvider(clusterId.id, managementType);
      });
   }

   @Override
   public void unregisterKmsCluster(KeyProviderId clusterId) {
      checkPrivilege();
      keyProviders.remove(getKeyProvider(clusterId).id);
   }

   @Override
   public void markDefault(KeyProviderId clusterId) {
      checkPrivilege();
      KeyProvider provider = getKeyProvider(clusterId);
      keyProviders.values().forEach(other -> other.isDefault = false);
      provider.isDefault = true;
   }

   private void setClientCertificate(KeyProviderId cluster, String certificate, String privateKey,
         String way) {
      checkPrivilege();
      KeyProvider provider = getKeyProvider(cluster);
      provider.clientCertificate = certificate;
      provider.clientPrivateKey = privateKey;
      provider.clientCertificateWay = way;
   }

   private String generate(KeyProviderId cluster, String kind) {
      checkPrivilege();
      String subject = getKeyProvider(cluster).id + "-" + ++generated;
      return "-----BEGIN " + kind + "-----\n" + subject + "\n-----END " + kind + "-----";
   }

   private KeyProvider getKeyProvider(KeyProviderId id) {
      KeyProvider provider = keyProviders.get(id.id);
      if (provider == null) {
         throw new MethodFault("No key provider " + id.id);
      }
      return provider;
   }

   private KeyServer getKeyServer(KeyProviderId id, String serverName) {
      KeyServer keyServer = getKeyProvider(id).servers.get(serverName);
      if (keyServer == null) {
         throw new MethodFault("No key server " + serverName + " in " + id.id);
      }
      return keyServer;
   }

   private void checkPrivilege() {
      if (!server.privileges.contains(PRIVILEGE)) {
         throw new NoPermission(PRIVILEGE);
      }
   }

   private static void run(BlockingFuture<Void> future, Runnable call) {
      complete(future, () -> {
         call.run();
         return null;
      });
   }

   private static <T> void complete(BlockingFuture<T> future, Supplier<T> call) {
      try {
         future.complete(call.get());
      } catch (MethodFault fault) {
         future.completeExceptionally(fault);
      }
   }
}
