/*
 * Exposes KMIP key-provider data for a vCenter Folder: cluster lists, connection and certificate
 * status, server certificates, and client CSRs or certificates. Every public method first resolves
 * a CryptoManagerKmip through FolderUtils.getCryptoManager and returns null, an empty result,
 * false or "" when there is none. Status methods start retrieveKmipServersStatus and then either
 * block on the TaskMonitor and fold the result into specs, or return the task reference for the
 * caller to track. The private helpers getCertificateStatus and getConnectionStatus turn raw
 * certificate and trust data into KmipServerInfo enums. getDefaultKmsClusterFromInfos picks the
 * default cluster.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.encryption.CryptoManagerKmip;
import com.vmware.vim.binding.vim.encryption.KeyProviderId;
import com.vmware.vim.binding.vim.encryption.KmipClusterInfo;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.commons.i18n.LocalizationUtil;
import com.vmware.vise.vim.tasks.TaskMonitor;
import com.vmware.vsphere.client.folder.CertificateStatusExpDate;
import com.vmware.vsphere.client.folder.FolderUtils;
import com.vmware.vsphere.client.folder.KeyProviderData;
import com.vmware.vsphere.client.folder.KeyProvidersWithStatusData;
import com.vmware.vsphere.client.folder.KmipServerData;
import com.vmware.vsphere.client.folder.keyServers.KeyProviderRetrieveServerCertificatesSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipClusterStatusSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipRetrieveServerCertificateSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipServerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides KMIP key provider properties of a vCenter Folder that cannot be retrieved using the default
 * property provider.
 */
public class VCenterKmipPropertyProvider implements PropertyProviderBean {
   private static final Log _logger = LogFactory.getLog(VCenterKmipPropertyProvider.class);

   /**
    * Used by getCertificateStatus. Five days, 5 * 86400 = 432000 seconds, is the ABOUT_TO_EXPIRE
    * threshold.
    */
   public static final int SECONDS_PER_DAY  = 86400;

   /**
    * Only getH5DefaultKmipClusterStatus and getH5KmipServerInfosWithStatus block on it.
    * getKeyProvidersByType and getKmipClustersStatus hand the task reference back unwaited.
    */
   private final TaskMonitor _taskMonitor;

   public VCenterKmipPropertyProvider(TaskMonitor taskMonitor) {
      _taskMonitor = taskMonitor;
   }

   @type("Folder")
   public KmipClusterInfo[] getKmipClusters(ManagedObjectReference vcRef) throws Exception {
      // Returns the raw server listing unchanged, or null when no crypto manager is available.
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      if (null == cryptoManagerKmip) {
         return null;
      }

      return cryptoManagerKmip.listKmipServers(null);
   }

   /*
    * Gets the status of the default KMS cluster.
    */
   @type("Folder")
   public KmipClusterStatusSpec getH5DefaultKmipClusterStatus(ManagedObjectReference vcRef) throws Exception {
      // Null means either no crypto manager or no cluster marked useAsDefault. A NoPermission from
      // any call in the try block yields a spec with only noPermission set.
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

      if (null == cryptoManagerKmip) {
         return null;
      }

      KmipClusterInfo[] clusters;
      try {
         clusters = cryptoManagerKmip.listKmipServers(null);
         // The first cluster with useAsDefault wins. A null listing also leads to the null return
         // below.
         KmipClusterInfo defaultCluster = getDefaultKmsClusterFromInfos(clusters);
         if (defaultCluster == null) {
            return null;
         }

         KmipClusterStatusSpec result = new KmipClusterStatusSpec();
         // When using native provider, status retrieval is skipped
         if (KmipClusterInfo.KmsManagementType.nativeProvider.toString().equals(defaultCluster.managementType)) {
            result.connectionStatus = KmipServerInfo.ConnectionStatus.CONNECTED.name();
            result.certificateStatus = KmipServerInfo.CertStatus.GOOD;
            return result;
         }

         // Exactly one cluster is submitted, which is why the task result is read at index 0
         // below.
         ManagedObjectReference task = cryptoManagerKmip.retrieveKmipServersStatus(
               new KmipClusterInfo[]{defaultCluster});
         // The TaskInfo returned here is read straight away for error or result, so the status
         // must be final by this point.
         TaskInfo taskInfo = _taskMonitor.monitorTask(task);
         result.noPermission = false;
         result.name = defaultCluster.clusterId.id;

         if (taskInfo.error != null) {
            _logger.error("Error while retrieving Task Info", taskInfo.error);
            result.connectionStatus = KmipServerInfo.ConnectionStatus.ERROR_RETRIEVING.name();
            result.certificateStatus = KmipServerInfo.CertStatus.ERROR_RETRIEVING;
         } else {
            CryptoManagerKmip.ClusterStatus clusterStatus = ((CryptoManagerKmip.ClusterStatus[]) taskInfo.result)[0];
            // Example: servers reporting no trust, then client-trusts-server, then connected give
            // CLIENT_TRUST_SERVER, because after the second server the status no longer equals
            // NO_TRUST_CONNECTION and later servers are ignored.
            result.connectionStatus = KmipServerInfo.ConnectionStatus.NO_TRUST_CONNECTION.name();
            // Certificate status comes from the cluster's client certificate, not from any server
            // certificate.
            result.certificateStatus = getCertificateStatus(clusterStatus.clientCertInfo).certStatus;
            for (CryptoManagerKmip.ServerStatus serverStatus : clusterStatus.servers) {
               if (result.connectionStatus.equals(KmipServerInfo.ConnectionStatus.NO_TRUST_CONNECTION.name())) {
                  // keep the first server status that has some trust
                  result.connectionStatus = getConnectionStatus(serverStatus);
               }
            }
         }
         return result;
      } catch (NoPermission e) {
         KmipClusterStatusSpec result = new KmipClusterStatusSpec();
         result.noPermission=true;
         return result;
      }
   }

   @type("Folder")
   public Map<String, KmipServerInfo> getH5KmipServerInfos(ManagedObjectReference vcRef) throws Exception {
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      Map<String, KmipServerInfo> kmipServerInfoSpecsByName = new LinkedHashMap<String, KmipServerInfo>();

      if (null == cryptoManagerKmip) {
         return kmipServerInfoSpecsByName;
      }

      KmipClusterInfo[] kmipClusterInfos = cryptoManagerKmip.listKmipServers(null);
      if (ArrayUtils.isEmpty(kmipClusterInfos)) {
         return kmipServerInfoSpecsByName;
      }

      for (KmipClusterInfo clusterInfo : kmipClusterInfos) {
         for (com.vmware.vim.binding.vim.encryption.KmipServerInfo serverInfo : clusterInfo.servers) {
            KmipServerInfo kmipServerInfo = new KmipServerInfo();
            // The key is the cluster id directly followed by the server name, with no separator.
            // Example: cluster "A" and server "kms1" give "Akms1". The LinkedHashMap keeps listing
            // order, and a repeated key overwrites the earlier entry. The entry is put before its
            // fields are set, which is fine because the map holds the same object.
            kmipServerInfoSpecsByName.put(clusterInfo.clusterId.id + serverInfo.name, kmipServerInfo);
            kmipServerInfo.name = serverInfo.name;
            kmipServerInfo.clusterName = clusterInfo.clusterId.id;
            kmipServerInfo.useAsDefault =  clusterInfo.useAsDefault;
            kmipServerInfo.address = serverInfo.address;
            kmipServerInfo.port = serverInfo.port;
            kmipServerInfo.proxyAddress = serverInfo.proxyAddress;
            kmipServerInfo.proxyPort = serverInfo.proxyPort;
            kmipServerInfo.username = serverInfo.userName;
         }
      }

      return kmipServerInfoSpecsByName;
   }

   @type("Folder")
   public Map<String, KmipServerInfo> getH5KmipServerInfosWithStatus(ManagedObjectReference vcRef) throws Exception {
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      Map<String, KmipServerInfo> kmipServerInfoSpecsByName = new LinkedHashMap<String, KmipServerInfo>();

      if (null == cryptoManagerKmip) {
         return kmipServerInfoSpecsByName;
      }

      KmipClusterInfo[] kmipClusterInfos = cryptoManagerKmip.listKmipServers(null);
      if (ArrayUtils.isEmpty(kmipClusterInfos)) {
         return kmipServerInfoSpecsByName;
      }

      for (KmipClusterInfo clusterInfo : kmipClusterInfos) {
         for (com.vmware.vim.binding.vim.encryption.KmipServerInfo serverInfo : clusterInfo.servers) {
            KmipServerInfo kmipServerInfo = new KmipServerInfo();
            kmipServerInfoSpecsByName.put(clusterInfo.clusterId.id + serverInfo.name, kmipServerInfo);
            kmipServerInfo.name = serverInfo.name;
            kmipServerInfo.clusterName = clusterInfo.clusterId.id;
            kmipServerInfo.useAsDefault =  clusterInfo.useAsDefault;
            kmipServerInfo.address = serverInfo.address;
            kmipServerInfo.port = serverInfo.port;
            kmipServerInfo.proxyAddress = serverInfo.proxyAddress;
            kmipServerInfo.proxyPort = serverInfo.proxyPort;
            kmipServerInfo.username = serverInfo.userName;
         }
      }

      // All listed clusters go into one task, so a single error marks every server.
      ManagedObjectReference task = cryptoManagerKmip.retrieveKmipServersStatus(kmipClusterInfos);
      TaskInfo taskInfo = _taskMonitor.monitorTask(task);
      if (taskInfo.error != null) {
         _logger.error("Error while retrieving Task Info", taskInfo.error);
         // On task failure, every entry gets ERROR_RETRIEVING for connection and both certificate
         // statuses, plus the task error's message.
         for (KmipServerInfo serverInfo : kmipServerInfoSpecsByName.values()) {
            serverInfo.connectionStatus = KmipServerInfo.ConnectionStatus.ERROR_RETRIEVING.name();
            serverInfo.clusterCertificateStatus = KmipServerInfo.CertStatus.ERROR_RETRIEVING;
            serverInfo.serverCertificateStatus = KmipServerInfo.CertStatus.ERROR_RETRIEVING;
            serverInfo.certificateErrorMessage = taskInfo.error.getMessage();
         }
      } else {
         CryptoManagerKmip.ClusterStatus[] clusterStatuses = (CryptoManagerKmip.ClusterStatus[]) taskInfo.result;
         for (CryptoManagerKmip.ClusterStatus clusterStatus : clusterStatuses) {
            for (CryptoManagerKmip.ServerStatus serverStatus : clusterStatus.servers) {
               // The lookup rebuilds the key as cluster id plus server name, so it must match the
               // key scheme used at insertion above.
               KmipServerInfo h5KmipServerInfo = kmipServerInfoSpecsByName
                     .get(clusterStatus.clusterId.id + serverStatus.name);

               h5KmipServerInfo.connectionStatus = getConnectionStatus(serverStatus);

               CertificateStatusExpDate serverExpDate = getCertificateStatus(serverStatus.certInfo);
               h5KmipServerInfo.serverCertificateStatus = serverExpDate.certStatus;
               h5KmipServerInfo.serverExpirationDate = serverExpDate.expirationDateRaw;
               h5KmipServerInfo.serverSecondsBeforeExpiration = serverExpDate.secondsBeforeExpire;

               // The cluster's client certificate is evaluated once per server, so all servers of
               // a cluster carry identical cluster certificate fields.
               CertificateStatusExpDate clusterStatusExpDate = getCertificateStatus(clusterStatus.clientCertInfo);
               h5KmipServerInfo.clusterCertificateStatus = clusterStatusExpDate.certStatus;
               h5KmipServerInfo.clusterExpirationDate = clusterStatusExpDate.expirationDateRaw;
               h5KmipServerInfo.clusterSecondsBeforeExpiration = clusterStatusExpDate.secondsBeforeExpire;
            }
         }
      }

      return kmipServerInfoSpecsByName;
   }

   @type("Folder")
   public KeyProvidersWithStatusData getKeyProviders(ManagedObjectReference vcRef) throws Exception {
      // The provider type is passed unchanged to listKmsClusters. The two public wrappers differ
      // only in this value.
      return getKeyProvidersByType(vcRef, 3);
   }

   @type("Folder")
   public KeyProvidersWithStatusData getAvailableTrustedKeyProviders(ManagedObjectReference vcRef) throws Exception {
      return getKeyProvidersByType(vcRef, 4);
   }

   private KeyProvidersWithStatusData getKeyProvidersByType(ManagedObjectReference vcRef, int providerType)
         throws Exception {
      // Returns a snapshot without waiting for status. Every server is shown as RETRIEVING with NA
      // certificates, and the status task reference is returned so the caller can follow up.
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      if (null == cryptoManagerKmip) {
         return new KeyProvidersWithStatusData();
      }

      KmipClusterInfo[] kmsClusters = cryptoManagerKmip.listKmsClusters(true, providerType, -1);

      if (kmsClusters == null) {
         return new KeyProvidersWithStatusData();
      }

      KeyProviderId defaultKmsCluster = cryptoManagerKmip.getDefaultKmsCluster(vcRef, true);
      // When there is no default, the id is null, so the equals check below is false for every
      // cluster.
      String defaultKmsClusterId = defaultKmsCluster != null ? defaultKmsCluster.id : null;

      Map<String, KmipClusterInfo> kmsClustersById = new HashMap<>();
      for (KmipClusterInfo clusterInfo : kmsClusters) {
         // Null server arrays are replaced with empty ones so that the per-server loop below can
         // iterate without a null check.
         if (clusterInfo.servers == null) {
            clusterInfo.servers = new com.vmware.vim.binding.vim.encryption.KmipServerInfo[0];
         }

         kmsClustersById.put(clusterInfo.clusterId.id, clusterInfo);
      }

      List<KeyProviderData> result = new ArrayList<>();

      for (KmipClusterInfo clusterInfo : kmsClusters) {
         KeyProviderData status = new KeyProviderData();
         status.keyProviderName = clusterInfo.clusterId.id;
         status.managementType = clusterInfo.managementType;

         // The three issue counts are set to -1 here and are not computed anywhere in this method.
         status.serversNotConnectedCount = -1;
         status.vcenterCertificateIssuesCount = -1;
         status.serverCertificateIssuesCount = -1;

         status.isDefaultKeyProvider = clusterInfo.clusterId.id.equals(defaultKmsClusterId);
         result.add(status);

         List<KmipServerData> serverStatuses = new ArrayList<>();
         com.vmware.vim.binding.vim.encryption.KmipServerInfo firstServerInfo = null;
         for (com.vmware.vim.binding.vim.encryption.KmipServerInfo serverInfo : clusterInfo.servers) {
            KmipServerData kmsData = new KmipServerData();
            // A null server entry is still added to the list, but with no name, address or port.
            if (serverInfo != null) {
               kmsData.keyProviderName = status.keyProviderName;
               kmsData.name = serverInfo.name;
               kmsData.address = serverInfo.address;
               kmsData.port = serverInfo.port;
            }

            // Each server's proxy address, proxy port and user name are compared with the first
            // server's. Example: proxy ports 8080 and 8081 set hasDiffOptionalSettings, so the
            // provider-level proxy and username fields stay unset.
            if (firstServerInfo == null) {
               firstServerInfo = serverInfo;
            } else if (!Objects.equals(firstServerInfo.proxyAddress, serverInfo.proxyAddress)
                || !Objects.equals(firstServerInfo.proxyPort, serverInfo.proxyPort)
                || !Objects.equals(firstServerInfo.userName, serverInfo.userName)) {
               status.hasDiffOptionalSettings = true;
            }

            kmsData.connectionStatus = KmipServerInfo.ConnectionStatus.RETRIEVING.name();
            // Certificate status is not known until the status retrieval task completes
            CertificateStatusExpDate certificateStatusExpDate = new CertificateStatusExpDate();
            certificateStatusExpDate.certStatus = KmipServerInfo.CertStatus.NA;
            // One object is shared by serverExpDate and clusterExpDate, so changing one also
            // changes the other.
            kmsData.serverExpDate = certificateStatusExpDate;
            kmsData.clusterExpDate = certificateStatusExpDate;

            serverStatuses.add(kmsData);
         }

         // Provider-level proxy and username are copied from the first server only when all
         // servers agree. They stay unset for a provider with no servers.
         if (firstServerInfo != null && !status.hasDiffOptionalSettings) {
            status.proxyAddress = firstServerInfo.proxyAddress;
            status.proxyPort = firstServerInfo.proxyPort;
            status.username = firstServerInfo.userName;
         }

         status.servers = serverStatuses.toArray(new KmipServerData[0]);
      }

      KeyProvidersWithStatusData keyProvidersWithStatusData = new KeyProvidersWithStatusData();
      keyProvidersWithStatusData.keyProviderData = result.toArray(new KeyProviderData[0]);

      // The status task is started last and returned without waiting. The placeholder statuses
      // above are never updated here.
      keyProvidersWithStatusData.statusRetreivalTask = cryptoManagerKmip.retrieveKmipServersStatus(kmsClusters);

      return keyProvidersWithStatusData;
   }

   private CertificateStatusExpDate getCertificateStatus(CryptoManagerKmip.CertificateInfo certInfo) {
      // A null certInfo returns a fresh object with no fields assigned. Otherwise only the branch
      // that matches fills fields. Example: 259200 seconds (3 days) is at most 432000, so the
      // result is ABOUT_TO_EXPIRE with that seconds value and no date. Ten days gives GOOD with
      // raw and localized expiration dates taken from notAfter. Zero or fewer seconds gives
      // EXPIRED and nothing else.
      CertificateStatusExpDate certificateStatusExpDate = new CertificateStatusExpDate();
      if (certInfo == null) {
         return certificateStatusExpDate;
      }

      if (certInfo.secondsBeforeExpire.intValue() <= 0) {
         certificateStatusExpDate.certStatus = KmipServerInfo.CertStatus.EXPIRED;
      } else if (certInfo.secondsBeforeExpire.intValue() <= 5 * SECONDS_PER_DAY) {
         certificateStatusExpDate.certStatus = KmipServerInfo.CertStatus.ABOUT_TO_EXPIRE;
         certificateStatusExpDate.secondsBeforeExpire = certInfo.secondsBeforeExpire;
      } else {
         certificateStatusExpDate.certStatus = KmipServerInfo.CertStatus.GOOD;
         certificateStatusExpDate.expirationDateRaw = certInfo.notAfter.getTime();
         certificateStatusExpDate.expirationDate = LocalizationUtil.formatLocalizedDate(certInfo.notAfter.getTime());
      }
      return certificateStatusExpDate;
   }

   private String getConnectionStatus(CryptoManagerKmip.ServerStatus serverStatus) {
      // Both flags TRUE gives CONNECTED. Client trust alone gives CLIENT_TRUST_SERVER. Server
      // trust alone gives SERVER_TRUST_CLIENT. Anything else, including both flags null, gives
      // NO_TRUST_CONNECTION.
      if (Boolean.TRUE.equals(serverStatus.serverTrustClient) && Boolean.TRUE.equals(serverStatus.clientTrustServer)) {
         return KmipServerInfo.ConnectionStatus.CONNECTED.name();
      }

      // Either trust flag may be null
      if (serverStatus.clientTrustServer != null && serverStatus.clientTrustServer) {
         return KmipServerInfo.ConnectionStatus.CLIENT_TRUST_SERVER.name();
      }

      if (serverStatus.serverTrustClient != null && serverStatus.serverTrustClient) {
         return KmipServerInfo.ConnectionStatus.SERVER_TRUST_CLIENT.name();
      }

      return KmipServerInfo.ConnectionStatus.NO_TRUST_CONNECTION.name();
   }

   /**
    * Returns true if a default KMS cluster exists for the given VC.
    *
    * If the KMS servers cannot be listed, true is returned.
    */
   @type("Folder")
   public boolean getDefaultKmsClusterExists(ManagedObjectReference vcRef) throws Exception {
      // Unlike the listing failure case, a missing crypto manager gives false.
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

      if (null == cryptoManagerKmip) {
         return false;
      }

      try {
         KmipClusterInfo[] kmipClusterInfos = cryptoManagerKmip.listKmipServers(null);
         return getDefaultKmsClusterFromInfos(kmipClusterInfos) != null;
      } catch (Exception e) {
         _logger.error("Failed to retrieve kms servers, returning true opportunistically.", e);
         return true;
      }
   }

   /*
    * Get the default kms cluster Id. The method will return an empty string if it cannot be retrieved.
    */
   @type("Folder")
   public String getDefaultKmsClusterId(ManagedObjectReference vcRef) throws Exception {
      // A null result from getDefaultKmsCluster makes the .id access throw, and the catch turns
      // that into "", just as for a failed call.
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

      if (null == cryptoManagerKmip) {
         return "";
      }

      try {
         return cryptoManagerKmip.getDefaultKmsCluster(vcRef, true).id;
      } catch (Exception e) {
         _logger.error("Failed to retrieve getDefaultKmsCluster", e);
         return "";
      }
   }

   /**
    * This method invokes retrieveKmipServersStatus() on CryptoManagerKmip.
    */
   @type("Folder")
   public OperationResult getKmipClustersStatus(ManagedObjectReference vcRef, Object[] infos) throws Exception {

      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      if (null == cryptoManagerKmip) {
         return null;
      }
      //Parsing Kmip clusters info from Object[]
      KmipClusterInfo[] clustersInfo = Arrays.copyOf(infos, infos.length, KmipClusterInfo[].class);
      OperationResult opResult = new OperationResult();
      opResult.entity = vcRef;
      // A failure to start the task is not rethrown. The fault is stored in opResult.error and
      // task stays unset, while entity is always vcRef.
      try {
            opResult.task = cryptoManagerKmip.retrieveKmipServersStatus(clustersInfo);
      } catch(Exception exp) {
         _logger.error("Error retrieving kmip clusters and servers status.", MixedUtil.getMethodFault(exp));
         opResult.error = MixedUtil.getMethodFault(exp);
      }

      return opResult;
   }

   @type("Folder")
   public CryptoManagerKmip.ServerCertInfo getKmipServerTrustedCertificate(ManagedObjectReference vcRef,
         KmipRetrieveServerCertificateSpec spec)
         throws Exception {
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      if (null == cryptoManagerKmip) {
         return null;
      }

      // The cluster name is turned into a KeyProviderId before fetching that server's certificate.
      KeyProviderId clusterId = FolderUtils.getKmipProviderIdByName(spec.clusterName);

      return cryptoManagerKmip.retrieveKmipServerCert(clusterId, spec.serverInfo);
   }

   @type("Folder")
   public CryptoManagerKmip.ServerCertInfo[] getKeyProviderTrustedCertificates(ManagedObjectReference vcRef,
                                                                               KeyProviderRetrieveServerCertificatesSpec spec)
         throws Exception {
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      if (null == cryptoManagerKmip) {
         return null;
      }

      KeyProviderId clusterId = FolderUtils.getKmipProviderIdByName(spec.keyProviderId);

      // All requests are issued before any result is awaited, so retrievals for different servers
      // can overlap. An empty serversInfo gives an empty array.
      int serversCount = spec.serversInfo.length;
      // A generic array cannot be created directly, so a raw BlockingFuture array is created and
      // the unchecked assignment is suppressed.
      @SuppressWarnings("unchecked")
      BlockingFuture<CryptoManagerKmip.ServerCertInfo>[] futures =
            new BlockingFuture[serversCount];
      CryptoManagerKmip.ServerCertInfo[] certificates = new CryptoManagerKmip.ServerCertInfo[serversCount];

      // Start certificate retrieval for every server
      for (int i = 0; i < serversCount; i++) {
         BlockingFuture<CryptoManagerKmip.ServerCertInfo> future = new BlockingFuture<>();
         futures[i] = future;
         cryptoManagerKmip.retrieveKmipServerCert
               (clusterId, spec.serversInfo[i], future);
      }

      // Collect retrieved certificates
      for (int i = 0; i < serversCount; i++) {
         // get() blocks per future in index order, so certificates[i] always matches
         // spec.serversInfo[i]. An exception from any future propagates out of this method.
         certificates[i] = futures[i].get();
      }

      return certificates;
   }

   @type("Folder")
   public String getKmipCsrCertificate(ManagedObjectReference vcRef, String clusterName) throws Exception {
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      if (null == cryptoManagerKmip) {
         return null;
      }

      KeyProviderId clusterId = FolderUtils.getKmipProviderIdByName(clusterName);

      // An existing CSR is returned as is. A null or empty one is replaced by a freshly generated
      // CSR. getKmipNewCsrCertificate skips the lookup and always generates.
      String certificate = cryptoManagerKmip.retrieveClientCsr(clusterId);
      if (StringUtils.isEmpty(certificate)) {
         certificate = cryptoManagerKmip.generateClientCsr(clusterId, null);
      }

      return certificate;
   }

   @type("Folder") // new CSR does not save into database
   public String getKmipNewCsrCertificate(ManagedObjectReference vcRef,
                                          String clusterName) throws Exception {
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      if (null == cryptoManagerKmip) {
         return null;
      }

      KeyProviderId clusterId = FolderUtils.getKmipProviderIdByName(clusterName);

      // A new CSR is generated on every call, with no prior lookup.
      return cryptoManagerKmip.generateClientCsr(clusterId, null);
   }

   /** Get the Kmip Cluster Certificate
    * @param vcRef Current VCenter
    * @param clusterName Name of the KMS Cluster
    * @return Certificate Data
    * @throws Exception
    */
   @type("Folder")
   public String getKmipClientCertificate(ManagedObjectReference vcRef, String clusterName) throws Exception {
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      if (null == cryptoManagerKmip) {
         return null;
      }

      KeyProviderId clusterId = FolderUtils.getKmipProviderIdByName(clusterName);

      // When no client certificate exists, a self-signed one is generated and passed to
      // updateSelfSignedClientCert before being returned. Unlike getKmipNewClientCertificate, this
      // makes the result the cluster's certificate.
      String certificate = cryptoManagerKmip.retrieveClientCert(clusterId);
      if (StringUtils.isEmpty(certificate)) {
         certificate = cryptoManagerKmip.generateSelfSignedClientCert(clusterId, null);
         cryptoManagerKmip.updateSelfSignedClientCert(clusterId, certificate);
      }

      return certificate;
   }

   @type("Folder")  // new cert does not save into data base
   public String getKmipNewClientCertificate(ManagedObjectReference vcRef, String clusterName) throws Exception {
      CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
      if (null == cryptoManagerKmip) {
         return null;
      }

      KeyProviderId clusterId = FolderUtils.getKmipProviderIdByName(clusterName);

      // Generates a self-signed certificate without calling updateSelfSignedClientCert, so each
      // call can return a different certificate.
      return cryptoManagerKmip.generateSelfSignedClientCert(clusterId, null);
   }

   private KmipClusterInfo getDefaultKmsClusterFromInfos(KmipClusterInfo[] kmipClusterInfos) {
      // Returns the first cluster with useAsDefault set. Returns null when the array is null,
      // empty, or has no default.
      if (kmipClusterInfos != null) {
         for (KmipClusterInfo kmipClusterInfo : kmipClusterInfos) {
            if (kmipClusterInfo.useAsDefault) {
               return kmipClusterInfo;
            }
         }
      }
      return null;
   }

}
