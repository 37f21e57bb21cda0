// Stand-in of the management server's key-management manager.
package com.vmware.vim.binding.vim.encryption;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.util.Calendar;

/**
 * Where a call takes a BlockingFuture the server completes it with the result or the fault.
 * generateClientCsr and generateSelfSignedClientCert are given no future and answer directly.
 */
public interface CryptoManagerKmip extends ManagedObject {

   KmipClusterInfo[] listKmipServers(Integer limit);

   /** managementTypeFilter is a bit mask: vCenter 1, nativeProvider 2, trusted 4; -1 is any status. */
   KmipClusterInfo[] listKmsClusters(Boolean includeServers, Integer managementTypeFilter,
         Integer statusFilter);

   KeyProviderId getDefaultKmsCluster(ManagedObjectReference entity, Boolean defaultsToParent);

   ManagedObjectReference retrieveKmipServersStatus(KmipClusterInfo[] clusters);

   ServerCertInfo retrieveKmipServerCert(KeyProviderId keyProvider, KmipServerInfo server);

   void retrieveKmipServerCert(KeyProviderId keyProvider, KmipServerInfo server,
         BlockingFuture<ServerCertInfo> future);

   String retrieveClientCsr(KeyProviderId cluster);

   String generateClientCsr(KeyProviderId cluster, BlockingFuture<String> future);

   String retrieveClientCert(KeyProviderId cluster);

   String generateSelfSignedClientCert(KeyProviderId cluster, BlockingFuture<String> future);

   void updateSelfSignedClientCert(KeyProviderId cluster, String certificate);

   void updateKmsSignedCsrClientCert(KeyProviderId cluster, String certificate);

   void uploadClientCert(KeyProviderId cluster, String certificate, String privateKey);

   void uploadKmipServerCert(KeyProviderId cluster, String certificate);

   void uploadKmipServerCert(KeyProviderId cluster, String certificate, BlockingFuture<Void> future);

   void registerKmipServer(KmipServerSpec server);

   void registerKmipServer(KmipServerSpec server, BlockingFuture<Void> future);

   void updateKmipServer(KmipServerSpec server);

   void updateKmipServer(KmipServerSpec server, BlockingFuture<Void> future);

   void removeKmipServer(KeyProviderId clusterId, String serverName);

   void removeKmipServer(KeyProviderId clusterId, String serverName, BlockingFuture<Void> future);

   void registerKmsCluster(KeyProviderId clusterId, String managementType, BlockingFuture<Void> future);

   void unregisterKmsCluster(KeyProviderId clusterId);

   void markDefault(KeyProviderId clusterId);

   class ClusterStatus {
      public KeyProviderId clusterId;
      public ServerStatus[] servers;
      public CertificateInfo clientCertInfo;
   }

   class ServerStatus {
      public String name;
      public Boolean clientTrustServer;
      public Boolean serverTrustClient;
      public CertificateInfo certInfo;
   }

   class CertificateInfo {
      public Integer secondsBeforeExpire;
      public Calendar notAfter;
   }

   class ServerCertInfo {
      public String certificate;
   }
}
