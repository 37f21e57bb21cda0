/*
 * Serves vCenter server settings for a Folder reference: single option values, setting data, the
 * full settings tree and its metadata, per-section data and metadata, historical intervals,
 * estimated database size, and hosts without a recorded SSL thumbprint. Every settings method
 * builds a new VcServerSettingsManager from the reference and the injected authorization and
 * feature-state services, then delegates to it or to one of its builders. No state is kept between
 * calls apart from those injected services. The unverified-host lookup works differently: it runs
 * a constraint query through the DataService instead of using the manager.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.vim.binding.vim.HistoricalInterval;
import com.vmware.vim.binding.vim.ResourcePlanningManager;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.annotation.ModelMetadata;
import com.vmware.vise.data.common.DynamicObject;
import com.vmware.vise.data.common.PathParam;
import com.vmware.vise.data.query.Comparator;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyConstraint;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.metadata.TypeNodeDescriptor;
import com.vmware.vise.util.feature.FeatureStateService;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vsphere.client.folder.ServerSettingData;
import com.vmware.vsphere.client.folder.VcServerSettingsDataBuilder;
import com.vmware.vsphere.client.folder.VcServerSettingsManager;
import com.vmware.vsphere.client.folder.VcServerSettingsMetadataBuilder;

public class VCenterServerSettingsProvider implements PropertyProviderBean {

   /**
    * Relation used to reach the HostSystem objects that belong to the given vCenter.
    */
   private static final String HOST_PROPERTY_NAME = "host";
   /**
    * Host property tested by the unverified-host query.
    */
   private static final String SSL_THUMBPRINT_PROPERTY_NAME = "summary.config.sslThumbprint"; 
   private DataService _dataService;
   private LegacyAuthorizationService _authService;
   private FeatureStateService _featureStateService;

   public VCenterServerSettingsProvider(DataService dataService,
         LegacyAuthorizationService authService,
         FeatureStateService featureStateService) {
      this._dataService = dataService;
      this._authService = authService;
      this._featureStateService = featureStateService;
   }      

   @type(value="Folder")
   public OptionValue getServerSettingValue(ManagedObjectReference vcRef, String name) throws Exception {
      VcServerSettingsManager mgr = new VcServerSettingsManager(vcRef, _authService, _featureStateService);
      return mgr.findVcSetting(name);
   }

   @type(value="Folder")
   public ServerSettingData getVcServerSettingData(ManagedObjectReference vcRef, String name) throws Exception {
      VcServerSettingsManager mgr = new VcServerSettingsManager(vcRef, _authService, _featureStateService);
      return mgr.getVcSettingData(name);
   }

   @type(value="Folder")
   public DynamicObject getVcServerSettings(ManagedObjectReference vcRef) throws Exception {
      VcServerSettingsManager mgr = new VcServerSettingsManager(vcRef, _authService, _featureStateService);
      VcServerSettingsDataBuilder builder = mgr.createDataBuilder();
      return builder.buildVcSettingsData();
   }

   @ModelMetadata(type="Folder", property="vcServerSettings.@info")
   public TypeNodeDescriptor getVcServerSettingsMetadata(ManagedObjectReference vcRef) throws Exception {
      VcServerSettingsManager mgr = new VcServerSettingsManager(vcRef, _authService, _featureStateService);
      VcServerSettingsMetadataBuilder metadataBuilder = mgr.createMetadataBuilder();
      return metadataBuilder.buildMetadata();
   }

   /**
    * The {section} segment of the requested property path is bound to the section argument; for
    * example, vcServerSettings.X passes "X" to the builder.
    */
   @ModelMetadata(type = "Folder", property = "vcServerSettings.{section}")
   public DynamicObject getSectionSettings(ManagedObjectReference vcRef, @PathParam("section") String section) throws Exception {
      VcServerSettingsManager mgr = new VcServerSettingsManager(vcRef, _authService, _featureStateService);
      VcServerSettingsDataBuilder builder = mgr.createDataBuilder();
      return builder.buildVcSectionSettings(section);
   }

   /**
    * Same path scheme as getSectionSettings, but returns the section's metadata node instead of
    * its values.
    */
   @ModelMetadata(type = "Folder", property = "vcServerSettings.{section}.@info")
   public TypeNodeDescriptor getVcSettingsSectionMetadata(ManagedObjectReference vcRef, @PathParam("section") String section) throws Exception {
      VcServerSettingsManager mgr = new VcServerSettingsManager(vcRef, _authService, _featureStateService);
      VcServerSettingsMetadataBuilder metadataBuilder = mgr.createMetadataBuilder();
      return metadataBuilder.buildSectionMetadata(section);
   }
   
   @type(value="Folder")
   public HistoricalInterval[] getHistoricalIntervals(ManagedObjectReference vcRef) throws Exception {
      VcServerSettingsManager mgr = new VcServerSettingsManager(vcRef, _authService, _featureStateService);
      return mgr.getHistoricalIntervals();
   }
   
   /**
    * Passes the sizing parameters straight to the manager; the misspelled name is used as it
    * stands on both sides.
    */
   @type(value="Folder")
   public Long getEstimatedDastabaseSize(ManagedObjectReference vcRef, ResourcePlanningManager.DatabaseSizeParam dbSizeParam) throws Exception {
      VcServerSettingsManager mgr = new VcServerSettingsManager(vcRef, _authService, _featureStateService);
      return mgr.getEstimatedDastabaseSize(dbSizeParam);
   }
   
   @type(value="Folder")
   public ManagedObjectReference[] getUnverifiedHosts(ManagedObjectReference vcRef) throws Exception {
      // Selects HostSystem objects related to vcRef through the host property.
      RelationalConstraint vcHostsConstraint = QueryUtil.createRelationalConstraint(HOST_PROPERTY_NAME, QueryUtil.createObjectIdentityConstraint(vcRef), true, "HostSystem");
      
      PropertyConstraint sslThumbprintConstraint = new PropertyConstraint();
      sslThumbprintConstraint.targetType = "HostSystem";
      sslThumbprintConstraint.propertyName = SSL_THUMBPRINT_PROPERTY_NAME;
      sslThumbprintConstraint.comparator = Comparator.EQUALS;
      // The thumbprint is compared with the string "NULL" rather than a Java null, and the value
      // goes to the data service as the comparable.
      sslThumbprintConstraint.comparableValue = "NULL";
      
      CompositeConstraint cc = new CompositeConstraint();
      cc.nestedConstraints = new Constraint[]{vcHostsConstraint, sslThumbprintConstraint};
      // AND keeps only hosts that satisfy both constraints: they belong to this vCenter and match
      // the thumbprint test.
      cc.conjoiner = Conjoiner.AND;
      
      QuerySpec query = new QuerySpec();
      // No properties are requested; only each result's resource object is read below.
      query.resourceSpec = QueryUtil.createEmptyResourceSpec();
      query.resourceSpec.constraint = cc;
      
      ResultSet resultSet = QueryUtil.getData(_dataService, query);
      
      // A null result set or null items yields an empty array, so callers never receive null.
      if (resultSet != null && resultSet.items != null) {
         ManagedObjectReference[] unverifiedHosts = new ManagedObjectReference[resultSet.items.length];
         int hostIndex = 0;
         for (ResultItem item : resultSet.items) {
            // The cast assumes each matched item's resourceObject is a ManagedObjectReference.
            unverifiedHosts[hostIndex] = (ManagedObjectReference)item.resourceObject;
            hostIndex++;
         }
         
         return unverifiedHosts;
      }
      
      return new ManagedObjectReference[0];
   }
}
