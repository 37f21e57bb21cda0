/*
 * Looks up the host name of the vCenter that a reference points to, builds a cm:Service URI for
 * the vmcam service from it, and asks the QueryExecutor for that service's status and
 * configurations. getCamServiceSettingsData drives this: getServerName finds the host, and
 * extractServiceSettingsData copies the returned values into a settings object. A missing host, a
 * null query result or any exception yields null instead of an error.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.sca.configuration.Configuration;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryExecutor;
import com.vmware.vise.data.uri.resolve.DefaultUriSchemeUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.vcservice.ServiceEndpointEx;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vsphere.client.folder.AuthenticationProxyServiceSettingsData;

import java.net.URI;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provider for VC API of type cm:Service
 *
 */
public class VcAuthenticationProxyPropertyProvider implements
      PropertyProviderBean {

   private static final String CM_SERVICE_TYPE = "cm:Service";
   private static final String CAM_SERVICE_ID = "vmcam";
   /**
    * These two names are sent in the query and then matched against the returned propertyName
    * values, so both uses must stay in step.
    */
   private static final String STATUS_PROP = "status";
   private static final String CONFIGURATIONS_PROP = "configurations";

   private static final Log _logger = LogFactory.getLog(VcAuthenticationProxyPropertyProvider.class);

   private final QueryExecutor _queryExecutor;

   public VcAuthenticationProxyPropertyProvider(QueryExecutor queryExecutor) {
      _queryExecutor = queryExecutor;
   }

   /**
    * Get the status and configurations of the vmcam service
    *
    * @param vcRef
    * @return the settings, or null if they cannot be retrieved
    */
   @type("Folder")
   public AuthenticationProxyServiceSettingsData getCamServiceSettingsData(
         ManagedObjectReference vcRef) {

      // A null host skips the query entirely and falls through to the final return null.
      String serverName = getServerName(vcRef);
      if (serverName != null) {
         // URL-safe Base64 without padding lets the host sit inside a URI segment; getBytes uses
         // the platform default charset.
         String base64EncodedServerName =
               Base64.encodeBase64URLSafeString(serverName.getBytes());
         // The URI's segments are the service id first, then the encoded host.
         URI serviceUri =
               DefaultUriSchemeUtil.createUri(CM_SERVICE_TYPE, new String[] {
                     CAM_SERVICE_ID, base64EncodedServerName });

         try {
            PropertyValue[] propertyValues =
                  _queryExecutor.getProperties(new Object[] { serviceUri },
                        new String[] { STATUS_PROP, CONFIGURATIONS_PROP });
            if (propertyValues == null) {
               return null;
            }
            return extractServiceSettingsData(serviceUri, propertyValues);
         } catch (Exception e) {
            _logger.error(
                  "Unable to retrieve the settings for vmcam service. Error:", e);
            return null;
         }
      }
      return null;
   }

   private String getServerName(ManagedObjectReference vcRef) {
      // Only the first endpoint whose instanceUuid equals the reference's server GUID counts; a
      // null endpoint array gives null.
      VcService vcService = VimSessionUtil.getService(vcRef.getServerGuid());
      ServiceEndpointEx[] endpointExes = vcService.getServiceEndPoints();
      if (endpointExes != null) {
         for (ServiceEndpointEx endpointEx : endpointExes) {
            if (vcRef.getServerGuid().equals(endpointEx.instanceUuid)) {
               return endpointEx.getHost();
            }
         }
      }
      return null;
   }

   private AuthenticationProxyServiceSettingsData extractServiceSettingsData(
         URI serviceUri, PropertyValue[] propertyValues) {
      AuthenticationProxyServiceSettingsData serviceSettingsData =
            new AuthenticationProxyServiceSettingsData();
      // serviceUri is set even when no usable property comes back, so callers may get an object
      // with only this field filled.
      serviceSettingsData.serviceUri = serviceUri.toString();
      for (PropertyValue propertyValue : propertyValues) {
         // Null values leave fields at their defaults; if a name repeats, the last non-null value
         // wins.
         if (STATUS_PROP.equals(propertyValue.propertyName)
               && propertyValue.value != null) {
            serviceSettingsData.status = propertyValue.value.toString();
         }
         if (CONFIGURATIONS_PROP.equals(propertyValue.propertyName)
               && propertyValue.value != null) {
            serviceSettingsData.configurations =
                  (Configuration[])propertyValue.value;
         }
      }
      return serviceSettingsData;
   }
}
