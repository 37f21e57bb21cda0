package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.encryption.CryptoManagerKmip;
import com.vmware.vim.binding.vim.encryption.KeyProviderId;
import com.vmware.vim.binding.vim.encryption.KmipClusterInfo;
import com.vmware.vim.binding.vim.encryption.KmipServerSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.util.ObjectUtil;
import com.vmware.vise.util.Pair;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.folder.FolderUtils;
import com.vmware.vsphere.client.folder.TrustedKeyProviderRegisterSpec;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class mutates KMS data (KMS server, the client certificate) by
 * using vcServer managed object or crypto manager if required.
 */
public class VCenterKmipMutationProvider implements MutationProvider {

   /**
    * One logger is shared by every operation. Each message names the operation that failed.
    */
   private static final Log _logger = LogFactory.getLog(VCenterKmipMutationProvider.class);

   /**
    * Sets a cluster as default.
    *
    * @param vcRef
    *         Managed object reference on the vCenter server hosting the key provider
    *
    * @param spec
    */
   public OperationResult apply(ManagedObjectReference vcRef, KmipSetDefaultClusterInfoSpec spec) {
      OperationResult result = new OperationResult();
      result.entity = vcRef;

      // A null spec is rejected before the server is contacted. The entity is still set to vcRef.
      if (spec == null) {
         _logger.error("KmipSetDefaultClusterInfoSpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      try {
         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

         // When no crypto manager is found, nothing is changed and the result carries no error.
         if (cryptoManagerKmip != null) {
            cryptoManagerKmip.markDefault(FolderUtils.getKmipProviderIdByName(spec.clusterName));
         }

      } catch (Exception ex) {
         _logger.error("KmipServerMutationProvider: Error during setting a default KMIP cluster.", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * Edits a kmip cluster
    *
    * @param vcRef
    *         Managed object reference on the vCenter server hosting the key provider
    *
    * @param spec
    */
   public OperationResult apply(ManagedObjectReference vcRef, KmipEditServerInfoSpec spec) {
      OperationResult result = new OperationResult();
      result.entity = vcRef;

      if (spec == null) {
         _logger.error("KmipEditServerInfoSpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      try {
         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

         if (cryptoManagerKmip != null) {
            KmipServerSpec newSpec = FolderUtils.getKmipServerSpec(spec);
            cryptoManagerKmip.updateKmipServer(newSpec);

            // The trusted certificate is uploaded only after the server update returns. If the
            // update throws, the certificate is not uploaded. A null certificate leaves the
            // existing one untouched.
            if (spec.trustedCert != null) {
               cryptoManagerKmip.uploadKmipServerCert(
                  FolderUtils.getKmipProviderIdByName(spec.clusterName), spec.trustedCert);
            }
         }
      } catch (Exception ex) {
         _logger.error("KmipServerMutationProvider: Error during performin operation on the KMIP server.", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * Updates the client certificate for the given cluster
    *
    * @param vcRef
    *         Managed object reference on the vCenter server hosting the key provider
    *
    * @param spec
    */

   public OperationResult apply(ManagedObjectReference vcRef, KmipUpdateClientCertificateSpec spec) {
      OperationResult result = new OperationResult();
      result.entity = vcRef;

      if (spec == null) {
         _logger.error("KmipUpdateClientCertificateSpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      try {
         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

         if (cryptoManagerKmip != null) {
            // ROOT_CA and SELF_SIGNED are handled by the same call. Any other type, including
            // null, does nothing and still reports success.
            if (spec.type == KmipCertificateType.ROOT_CA || spec.type == KmipCertificateType.SELF_SIGNED) {
               cryptoManagerKmip.updateSelfSignedClientCert(
                  FolderUtils.getKmipProviderIdByName(spec.clusterName), spec.certificate);

            } else if (spec.type == KmipCertificateType.SIGNED_CSR) {
               cryptoManagerKmip.updateKmsSignedCsrClientCert(
                  FolderUtils.getKmipProviderIdByName(spec.clusterName), spec.certificate);
            }
         }
      } catch (Exception ex) {
         _logger.error("KmipServerMutationProvider: Error during updating the KMIP cluster certificate.", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * Updates the client certificate and its privatekey
    *
    * @param vcRef
    *         Managed object reference on the vCenter server hosting the key provider
    *
    * @param spec
    */

   public OperationResult apply(ManagedObjectReference vcRef, KmipUpdateCertificatePrivateKeySpec spec) {
      OperationResult result = new OperationResult();
      result.entity = vcRef;

      if (spec == null) {
         _logger.error("KmipUpdateCertificatePrivateKeySpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      try {
         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

         // The certificate and its private key go up in a single call, so they are replaced
         // together.
         if (cryptoManagerKmip != null) {
            cryptoManagerKmip.uploadClientCert(
               FolderUtils.getKmipProviderIdByName(spec.clusterName), spec.certificate, spec.privateKey);
         }
      } catch (Exception ex) {
         _logger.error("KmipServerMutationProvider: Error during updating client certificate and its private key.", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * Updates kmip cluster's server certificate
    *
    * @param vcRef
    *         Managed object reference on the vCenter server hosting the key provider
    *
    * @param spec
    */
   public OperationResult apply(ManagedObjectReference vcRef, KmipUpdateServerCertificateSpec spec) {
      OperationResult result = new OperationResult();
      result.entity = vcRef;

      if (spec == null) {
         _logger.error("KmipUpdateServerCertificateSpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      try {
         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

         if (cryptoManagerKmip != null) {
            // Only one server certificate is uploaded. The key provider variant further below
            // uploads a list.
            cryptoManagerKmip.uploadKmipServerCert(
               FolderUtils.getKmipProviderIdByName(spec.clusterName), spec.certificate);
         }
      } catch (Exception ex) {
         _logger.error("KmipServerMutationProvider: Error during updating the KMIP server certificate.", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * Updates list of server certificate for the given key provider
    *
    * @param vcRef
    *         Managed object reference on the vCenter server hosting the key provider
    *
    * @param spec
    */
   public OperationResult apply(ManagedObjectReference vcRef, KeyProviderUpdateServerCertificateSpec spec) {
      OperationResult result = new OperationResult();
      result.entity = vcRef;

      if (spec == null) {
         _logger.error("KeyProviderUpdateServerCertificateSpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      try {
         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

         if (cryptoManagerKmip != null) {

            // Each certificate gets its own future, and waiting starts only after all uploads are
            // issued. An empty array uploads nothing and reports success. A failure partway leaves
            // earlier certificates uploaded.
            List<BlockingFuture<Void>> futures = new ArrayList<BlockingFuture<Void>>(spec.certificates.length);

            for (String cert : spec.certificates) {
               BlockingFuture<Void> future = new BlockingFuture<Void>();
               futures.add(future);

               cryptoManagerKmip.uploadKmipServerCert(
                  FolderUtils.getKmipProviderIdByName(spec.keyProviderId), cert, future);
            }

            for (BlockingFuture<Void> future : futures) {
               // Wait for the future to complete
               future.get();
            }
         }
      } catch (Exception ex) {
         _logger.error("KmipServerMutationProvider: Error during updating the Key Provider server certificate.", ex);
         result.error = MixedUtil.getMethodFault(ex);

      }

      return result;
   }

   /**
    * Adds a kmip server to list of key server
    *
    * @param spec
    */
   public OperationResult add(KmipServerInfoSpec spec) {

      OperationResult result = new OperationResult();

      if (spec == null) {
         _logger.error("KmipServerInfoSpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      try {

         // The entity comes from the spec here, because this method receives no separate vCenter
         // reference.
         result.entity = spec.vcReference;

         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(spec.vcReference);

         if (cryptoManagerKmip != null) {
            KmipServerSpec newSpec = FolderUtils.getKmipServerSpec(spec);
            cryptoManagerKmip.registerKmipServer(newSpec);

            // The trusted certificate is uploaded only after registration succeeds, so a failed
            // registration never uploads a certificate.
            if (spec.trustedCert != null) {
               cryptoManagerKmip.uploadKmipServerCert(
                  FolderUtils.getKmipProviderIdByName(spec.clusterName), spec.trustedCert);
            }
         }

      } catch (Exception ex) {
         _logger.error("KmipServerMutationProvider: Error during registring a new kmip server.", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * Registers a trusted key provider
    *
    * @param spec
    */
   public OperationResult add(TrustedKeyProviderRegisterSpec spec) {
      OperationResult result = new OperationResult();

      if (spec == null) {
         _logger.error("TrustedKeyProviderRegisterSpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      try {

         result.entity = spec.vcReference;
         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(spec.vcReference);

         if (cryptoManagerKmip != null) {
            // Get the existing clusters so we know if we need to set the default cluster later
            KmipClusterInfo[] existingClusters =
               cryptoManagerKmip.listKmsClusters(true, 3, -1);

            // All registrations are issued first and then awaited in order. The first failure
            // throws, leaving any providers registered before it in place, and no default is set.
            List<Future<Void>> futures = new ArrayList<Future<Void>>();
            for (String keyProviderId : spec.keyProviderIds) {
               BlockingFuture<Void> future = new BlockingFuture<Void>();
               cryptoManagerKmip.registerKmsCluster(
                  new KeyProviderId(keyProviderId), spec.managementType, future);
               futures.add(future);
            }

            //Wait for all the futures to finish
            for (Future<Void> future : futures) {
               future.get();
            }

            /* Mark the added key provider as default if there were no key providers previously and only one
             * key provider is added here
             */
            if ((existingClusters == null || existingClusters.length == 0)
               && spec.keyProviderIds.length == 1) {
               cryptoManagerKmip.markDefault(FolderUtils.getKmipProviderIdByName(spec.keyProviderIds[0]));
            }
         }

      } catch (Exception ex) {
         _logger.error("KmipServerMutationProvider: Error during registring a new trusted key provider", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * Creates a new key provider with its kmip cluster and server info
    *
    * @param spec
    */
   public OperationResult add(KeyProviderCreateSpec spec) {

      OperationResult result = new OperationResult();

      if (spec == null) {
         _logger.error("KeyProviderCreateSpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      result.entity = spec.vcReference;

      try {

         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(spec.vcReference);

         // Get the existing clusters so we know if we need to set the default cluster later
         KmipClusterInfo[] existingClusters =
            cryptoManagerKmip.listKmsClusters(true, 3, -1);

         Pair<KmipServerSpec, Boolean>[] newKmipServersSpec = FolderUtils.getKmipServersSpec(spec);

         List<String> invalidKmsNames = new ArrayList<String>();
         if (existingClusters != null) {
            for (KmipClusterInfo kmipClusterInfo : existingClusters) {
               // Only a vCenter-managed cluster whose id equals the new key provider id is checked
               // for clashing servers. Clusters of other management types, or with other ids,
               // never block the create.
               if (KmipClusterInfo.KmsManagementType.vCenter.toString().equals(kmipClusterInfo.managementType)
                  && kmipClusterInfo.clusterId.id.equals(spec.keyProviderId)) {
                  for (Pair<KmipServerSpec, Boolean> pair : newKmipServersSpec) {
                     KmipServerSpec kmipServerSpec = pair.first;
                     if (FolderUtils.doesKmsServerExist(kmipClusterInfo, kmipServerSpec)) {
                        invalidKmsNames.add(kmipServerSpec.info.name);
                     }
                  }

                  // The first matching cluster settles the check, and later entries are not
                  // examined.
                  break;
               }
            }
         }

         // If there are invalid kms names throw an exception so the user is notified
         if (invalidKmsNames.size() > 0) {
            // Any server that already exists aborts the whole create before anything is
            // registered. Duplicates are therefore reported, never partly applied.
            throw new Exception(FolderUtils.getLocalizedString("error.keyProviderAlreadyExists"));
         }

         // Every registration is issued before any future is awaited. If one fails, get() throws
         // at that future, the rest are not awaited, and servers registered before it stay
         // registered.
         List<BlockingFuture<Void>> futures = new ArrayList<BlockingFuture<Void>>(newKmipServersSpec.length);
         for (Pair<KmipServerSpec, Boolean> pair : newKmipServersSpec) {
            KmipServerSpec kmipServerSpec = pair.first;
            BlockingFuture<Void> future = new BlockingFuture<Void>();
            futures.add(future);
            cryptoManagerKmip.registerKmipServer(kmipServerSpec, future);
         }

         for (BlockingFuture<Void> future : futures) {
            // Wait for the future to complete
            future.get();
         }

         // Mark the key provider as default if there were no key providers previously
         if (existingClusters == null || existingClusters.length == 0) {
            cryptoManagerKmip.markDefault(FolderUtils.getKmipProviderIdByName(spec.keyProviderId));
         }

      } catch (Exception ex) {
         // The password is masked before the spec is pretty-printed so that it never reaches the
         // log. This overwrites the caller's spec, so after a failure the caller sees "***" in
         // place of the password.
         spec.password = "***";
         _logger.error(
            "KmipServerMutationProvider: Error during creation of a new key provider. " +
               ObjectUtil.prettyPrint(spec), ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * Updates key provider and all of its kmip clusters servers information
    *
    * @param vcRef
    *         Managed object reference on the vCenter server hosting the key provider
    *
    * @param spec
    */
   public OperationResult apply(ManagedObjectReference vcRef, KeyProviderUpdateSpec spec) {
      OperationResult result = new OperationResult();
      result.entity = vcRef;

      if (spec == null) {
         _logger.error("KeyProviderUpdateSpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      try {
         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

         Pair<KmipServerSpec, Boolean>[] newKmipServersSpec = FolderUtils.getKmipServersSpec(spec);

         // Updates, registrations and removals all go into one list, and waiting starts only after
         // every request has been issued. The first failing future ends the method with a fault,
         // but requests that already succeeded are not rolled back.
         List<BlockingFuture<Void>> futures =
            new ArrayList<BlockingFuture<Void>>(newKmipServersSpec.length + spec.deletedKmsNames.length);
         for (Pair<KmipServerSpec, Boolean> pair : newKmipServersSpec) {
            KmipServerSpec kmipServerSpec = pair.first;
            BlockingFuture<Void> future = new BlockingFuture<Void>();
            futures.add(future);
            // A true second value marks a server that already exists and is updated. False marks a
            // new server to register.
            if (pair.second) {
               cryptoManagerKmip.updateKmipServer(kmipServerSpec, future);
            } else {
               cryptoManagerKmip.registerKmipServer(kmipServerSpec, future);
            }
         }

         // Delete all kmip servers that were marked for removal
         for (String deletedKmsName : spec.deletedKmsNames) {
            BlockingFuture<Void> future = new BlockingFuture<Void>();
            futures.add(future);
            cryptoManagerKmip.removeKmipServer(
               FolderUtils.getKmipProviderIdByName(spec.keyProviderId), deletedKmsName, future);
         }

         // wait for all futures to complete
         for (BlockingFuture<Void> future : futures) {
            future.get();
         }
      } catch (Exception ex) {
         // The password is masked before pretty-printing so that it stays out of the log. The
         // caller's spec is changed in place, so after a failure its password field holds "***".
         spec.password = "***";
         _logger.error(
            "KmipServerMutationProvider: Error during an update of an existing key provider. " +
               ObjectUtil.prettyPrint(spec), ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * Removes a kmip server using the server name and the cluster name
    *
    * @param vcRef
    *         Managed object reference on the vCenter server hosting the key provider
    *
    * @param spec
    */
   public OperationResult remove(ManagedObjectReference vcRef, KmipServerRemovalSpec spec) {
      OperationResult result = new OperationResult();

      try {
         // The null check sits inside the try here. It returns the same invalid-entity fault as
         // the other methods, and no entity is set.
         if (spec == null) {
            _logger.error("KmipServerRemovalSpec is null");
            result.error = MixedUtil.getInvalidEntityFault();
            return result;
         }

         // A removal reports no entity, so the result points at nothing.
         result.entity = null;

         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);

         if (cryptoManagerKmip != null) {
            cryptoManagerKmip.removeKmipServer(
               FolderUtils.getKmipProviderIdByName(spec.clusterName), spec.serverName);
         }

      } catch (Exception ex) {
         _logger.error("KmipServerMutationProvider: Error during removing KMIP server.", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }

   /**
    * Removes a key provider using its cluster
    *
    * @param vcRef
    *         Managed object reference on the vCenter server hosting the key provider
    *
    * @param spec
    */
   public OperationResult apply(ManagedObjectReference vcRef, KeyProviderRemovalSpec spec) {
      OperationResult result = new OperationResult();
      result.entity = vcRef;

      if (spec == null) {
         _logger.error("KeyProviderRemovalSpec is null");
         result.error = MixedUtil.getInvalidEntityFault();
         return result;
      }

      try {
         // The key provider id from the spec is passed as given, without going through the name
         // lookup the other methods use.
         CryptoManagerKmip cryptoManagerKmip = FolderUtils.getCryptoManager(vcRef);
         cryptoManagerKmip.unregisterKmsCluster(new KeyProviderId(spec.keyProviderId));

      } catch (Exception ex) {
         _logger.error("KmipServerMutationProvider: Error during a removal of KMS cluster.", ex);
         result.error = MixedUtil.getMethodFault(ex);
      }

      return result;
   }
}
