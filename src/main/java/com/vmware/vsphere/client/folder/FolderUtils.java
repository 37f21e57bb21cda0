/*
 * Static helpers that resolve vCenter services and managers from a managed object reference and
 * build KMIP key-server specs. Each manager lookup goes through VimSessionUtil.getService with the
 * reference's server GUID. It then reads a manager reference from the ServiceInstanceContent and
 * turns it into a live object with ManagedObjectUtil. Lookup failures surface as RuntimeException
 * or MethodFault, some with messages localized through the FolderService bundle. The KMIP builders
 * copy client-side spec fields into KmipServerInfo and KmipServerSpec, wrap a provider name in a
 * KeyProviderId, and set the password only when the caller marks it changed.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vim.DiagnosticManager;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.encryption.CryptoManagerKmip;
import com.vmware.vim.binding.vim.encryption.KeyProviderId;
import com.vmware.vim.binding.vim.encryption.KmipClusterInfo;
import com.vmware.vim.binding.vim.encryption.KmipServerInfo;
import com.vmware.vim.binding.vim.encryption.KmipServerSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.util.Pair;
import com.vmware.vise.util.i18n.ResourceUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vsphere.client.folder.keyServers.KeyProviderCreateSpec;
import com.vmware.vsphere.client.folder.keyServers.KmipServerInfoSpec;
import com.vmware.vsphere.client.folder.keyServers.KmsServerData;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FolderUtils {

   private final static Log _logger = LogFactory.getLog(FolderUtils.class);

   private static final String RESOURCE_BUNDLE_NAME = "FolderService";

   private static final String ERROR_INVALID_DIAGNOSTIC_MANAGER = "error.invalidDiagnosticManager";

   private static final String ERROR_INVALID_VC = "error.invalidVC";

   /**
    * Resolves the service via getVcService, so vcRef must be a root folder or a host. A missing
    * ServiceInstanceContent becomes a RuntimeException with the localized invalidDiagnosticManager
    * message.
    */
   public static DiagnosticManager getDiagnosticManager(
         ManagedObjectReference vcRef) throws Exception {
      VcService service = getVcService(vcRef);
      ServiceInstanceContent serviceContent = service
            .getServiceInstanceContent();

      if (serviceContent == null) {
         _logger.error("Could not retrieve ServiceInstanceContent");

         throw new RuntimeException(
               getLocalizedString(ERROR_INVALID_DIAGNOSTIC_MANAGER));
      }
      return (DiagnosticManager) ManagedObjectUtil
            .getManagedObject(serviceContent.getDiagnosticManager());
   }

   public static VcService getVcService(ManagedObjectReference vcRef) {
      return getVcService(vcRef, null);
   }

   /**
    * Accepts only a root folder or a HostSystem reference; anything else throws before the server
    * GUID is read. The session, which is null when called through the one-argument overload, is
    * passed on to VimSessionUtil for the lookup.
    */
   public static VcService getVcService(ManagedObjectReference objRef,
         HttpSession session) {
      if (!ManagedObjectUtil.isRootFolder(objRef)
            && !ManagedObjectUtil.isOfType(objRef, HostSystem.class)) {
         // The ternary keeps the log line from dereferencing a null reference.
         _logger.error("Fetch invalid objRef = "
               + (objRef == null ? null : objRef.getValue()));
         throw new RuntimeException(getLocalizedString(ERROR_INVALID_VC));
      }
      VcService service = VimSessionUtil.getService(objRef.getServerGuid(),
            session);

      if (service == null) {
         _logger.error("Could not retrieve VcService");

         throw new RuntimeException(getLocalizedString(ERROR_INVALID_VC));
      }
      return service;
   }

   /**
    * Returns true or throws; it never returns false. A reference passes only if its server GUID is
    * non-empty, a service exists for that GUID, and the reference equals that service's root
    * folder.
    */
   public static boolean isVcRef(ManagedObjectReference vcRef)
         throws Exception {
      // When assertions are enabled, a null reference or one whose value is not group-d1 fails
      // here, before the checks below run.
      assert vcRef != null && vcRef.getValue().equals("group-d1");

      if (vcRef == null || StringUtils.isEmpty(vcRef.getServerGuid())) {
         throw new MethodFault(getLocalizedString("error.nullObject"));
      }

      VcService service = VimSessionUtil.getService(vcRef.getServerGuid());
      if (service == null) {
         throw new MethodFault("error.notRootFolder");
      }

      ServiceInstanceContent content = service.getServiceInstanceContent();
      // Content may be null; isApplicableRootFolder then reports false, which gives the same fault
      // as a missing service.
      if (!isApplicableRootFolder(vcRef, content)) {
         throw new MethodFault("error.notRootFolder");
      }

      return true;
   }

   public static SessionManager getSessionManager(
         ManagedObjectReference vcRef) throws Exception {
      // isVcRef runs only with assertions enabled; otherwise the reference is used without the
      // root-folder check.
      assert FolderUtils.isVcRef(vcRef);
      String serverGuid = vcRef.getServerGuid();
      VcService service = VimSessionUtil.getService(serverGuid);
      if (service == null) {
         throw new MethodFault("error.notRootFolder");
      }
      ManagedObjectReference sessionManagerMOR = service
            .getServiceInstanceContent().sessionManager;
      return (SessionManager) ManagedObjectUtil
            .getManagedObject(sessionManagerMOR);
   }

   /**
    * Returns null when the server exposes no crypto manager reference, so callers must handle
    * null. A missing service throws instead.
    */
   public static CryptoManagerKmip getCryptoManager(
         ManagedObjectReference moRef) throws Exception {
      String serverGuid = moRef.getServerGuid();
      VcService service = VimSessionUtil.getService(serverGuid);
      if (service == null) {
         throw new MethodFault("error.notRootFolder");
      }

      ManagedObjectReference cryptoManagerMOR = service
            .getServiceInstanceContent().cryptoManager;

      if (cryptoManagerMOR == null) {
         return null;
      }

      return (CryptoManagerKmip) ManagedObjectUtil
            .getManagedObject(cryptoManagerMOR);
   }

   /**
    * Looks the key up in the FolderService bundle using this class's class loader.
    */
   public static String getLocalizedString(String key) {
      return ResourceUtil.getString(RESOURCE_BUNDLE_NAME, key,
            FolderUtils.class.getClassLoader());
   }

   /**
    * Builds a single-server spec whose clusterId comes from the spec's clusterName. The password
    * is copied only when isPasswordChanged is set; otherwise it stays unset.
    */
   public static KmipServerSpec getKmipServerSpec(KmipServerInfoSpec data) {
      KmipServerInfo serverInfo = new KmipServerInfo();
      serverInfo.name = data.name;
      serverInfo.address = data.address;
      serverInfo.port = data.port;
      serverInfo.userName = data.username;
      serverInfo.proxyAddress = data.proxyAddress;
      serverInfo.proxyPort = data.proxyPort;
      KmipServerSpec serverSpec = new KmipServerSpec();
      serverSpec.clusterId = getKmipProviderIdByName(data.clusterName);
      serverSpec.info = serverInfo;
      if (data.isPasswordChanged) {
         serverSpec.password = data.password;
      }
      return serverSpec;
   }

   /**
    * Produces one pair per entry of spec.kmsServers, in the same order, and an empty array gives
    * an empty result. Username, proxy, password and provider id come from the shared spec rather
    * than from each server. Example: servers A and B give [(spec for A, A.isUpdated), (spec for B,
    * B.isUpdated)].
    */
   public static Pair<KmipServerSpec, Boolean>[] getKmipServersSpec(
         KeyProviderCreateSpec spec) {
      int length = spec.kmsServers.length;
      // Java cannot create a generic array directly, so a raw Pair array is allocated.
      Pair<KmipServerSpec, Boolean>[] result = new Pair[length];

      for (int i = 0; i < length; ++i) {
         KmsServerData data = spec.kmsServers[i];
         KmipServerInfo serverInfo = new KmipServerInfo();
         serverInfo.name = data.name;
         serverInfo.address = data.address;
         serverInfo.port = data.port;
         serverInfo.userName = spec.username;
         serverInfo.proxyAddress = spec.proxyAddress;
         serverInfo.proxyPort = spec.proxyPort;
         KmipServerSpec clusterSpec = new KmipServerSpec();
         clusterSpec.clusterId = getKmipProviderIdByName(spec.keyProviderId);
         clusterSpec.info = serverInfo;
         if (spec.isPasswordChanged) {
            clusterSpec.password = spec.password;
         }
         result[i] = new Pair(clusterSpec, data.isUpdated);
      }

      return result;
   }

   /**
    * Matches by name only; address and port are ignored. Returns at the first equal name.
    */
   public static boolean doesKmsServerExist(KmipClusterInfo clusterInfo,
         KmipServerSpec kmipServerSpec) {

      for (KmipServerInfo serverInfo : clusterInfo.servers) {
         if (serverInfo.name.equals(kmipServerSpec.info.name)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Wraps the name as it is; no check is made for null or empty names.
    */
   public static KeyProviderId getKmipProviderIdByName(String name) {
      KeyProviderId providerId = new KeyProviderId();
      providerId.id = name;
      return providerId;
   }

   /**
    * False when content is null; otherwise true only if the reference equals the content's root
    * folder per ManagedObjectUtil.areEqual.
    */
   private static boolean isApplicableRootFolder(ManagedObjectReference object,
         ServiceInstanceContent content) {
      if (content == null) {
         return false;
      }
      ManagedObjectReference contentRF = content.rootFolder;

      return ManagedObjectUtil.areEqual(object, contentRF);
   }
}
