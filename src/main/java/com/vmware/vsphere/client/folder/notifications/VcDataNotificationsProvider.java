package com.vmware.vsphere.client.folder.notifications;

import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.query.util.QueryServiceFactory;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.ObjectReferenceService;
import com.vmware.vise.util.feature.FeatureStateService;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.notifications.NotificationData;
import com.vmware.vise.vim.commons.notifications.NotificationsDataProvider;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.VcService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides notifications data for property changes of VC data objects. The data
 * is broadcasted to the frontend with predefined id (to execute only listeners
 * waiting for this data).
 *
 * Currently this provider exposes the message of the day and the lazy import
 * data of the connected VCs.
 *
 */
public class VcDataNotificationsProvider implements NotificationsDataProvider {

   private static final String NO_ERROR_CODE = "noError";
   private static final String MESSAGE_OF_THE_DAY_PROPERTY = "messageOfTheDay";
   private static final String LAZY_IMPORT_PROPERTY = "lazyImportData";

   private static final Log _logger = LogFactory
         .getLog(VcDataNotificationsProvider.class);

   private final ObjectReferenceService _objectReferenceService;
   private final QueryService _queryService;
   private final FeatureStateService _featureStateServ;

   public VcDataNotificationsProvider(QueryServiceFactory queryServiceFactory,
         ObjectReferenceService objectRefService,
         FeatureStateService featureStateService) {
      // The query service is obtained once at construction and reused for every notification.
      _queryService = queryServiceFactory.getQueryService();
      _objectReferenceService = objectRefService;
      _featureStateServ = featureStateService;
   }

   /**
    * Gather vc data properties and build a notification data instance.
    *
    * @return a list of notification data instances.
    */
   @Override
   public List<NotificationData> getNotificationData() {
      List<NotificationData> resultList = new ArrayList<NotificationData>();
      List<ManagedObjectReference> vcRefs = getAvailableVcRefs();
      // With no connected VCs the query is skipped and an empty list is returned, not a
      // notification with an empty map.
      if (vcRefs.isEmpty()) {
         return resultList;
      }
      List<PropertyPredicate> filter = new ArrayList<PropertyPredicate>();
      // This restricts results to the root folders of the connected VCs collected above.
      filter.add(new PropertyPredicate("@modelKey",
            PropertyPredicate.ComparisonOperator.IN, vcRefs));

      // Get the first VC ref and retrieve resource model using it - all VCs
      // must have the same resource object type.
      String resourceModel = _objectReferenceService.getResourceObjectType(vcRefs
            .get(0));

      String[] props = new String[] { MESSAGE_OF_THE_DAY_PROPERTY,
            LAZY_IMPORT_PROPERTY};
      // A failed query is logged and yields an empty list, so callers never see the exception.
      try {
         ResultSet resultSet = _queryService.select(props)
               .from(new String[] { resourceModel })
               .where(LogicalOperator.AND, filter).opId("vc-data-notification")
               .fetch();

         Map<String, Object> transformedResultSet = transformResultSet(
               resultSet, props);

         // One notification carries the data of all VCs. It is keyed by VC uid so frontend
         // listeners can pick their VC.
         NotificationData notification = new NotificationData();
         notification.type = "vc-data-notification";
         notification.notification = transformedResultSet;

         resultList.add(notification);
      } catch (Exception e) {
         _logger.error(
               "Error while retrieving VCs data properties for notifications", e);
      }
      return resultList;
   }

   /**
    * Transform the result set of predefined query
    *  to a map of maps: map entries of maps entries,
    * the first map has uids(ids) of VCs as keys.
    * Returns a Map object, where key is the uid of VC
    * and value is a Map - where key is the property name and value is the value of the
    * property of the VC.
    */
   private Map<String, Object> transformResultSet(ResultSet resultSet,
         String[] requestedProperties) {
      Map<String, Object> propsMap = new HashMap<String, Object>();
      for (ResourceItem resourceItem : resultSet.getItems()) {
         Object objRef = resourceItem.getKey();

         // Assume that the objects are returned only for suitable VCs
         String objectId = _objectReferenceService.getUid(objRef, true);

         Map<String, Object> propertiesPerObject = new HashMap<String, Object>();
         propsMap.put(objectId, propertiesPerObject);
         for (String property : requestedProperties) {
            // Every requested property gets an entry, so each VC's inner map has both keys,
            // messageOfTheDay and lazyImportData.
            propertiesPerObject.put(property, resourceItem.get(property));
         }
      }
      return propsMap;
   }

   /**
    * Return a list of root folder references of the connected VCs.
    */
   private List<ManagedObjectReference> getAvailableVcRefs() {
      List<ManagedObjectReference> vcRefs = new ArrayList<ManagedObjectReference>();
      LinkedVcGroupRegistry vcRegistry = VimSessionUtil
            .getLinkedVcGroupRegistryByClientId(SessionUtil.getClientId(SessionUtil
                  .getHttpSession()));
      // A missing registry or group array means no VCs, not an error.
      if (vcRegistry == null) {
         return vcRefs;
      }
      LinkedVcGroup[] linkedVcGroups = vcRegistry.getLinkedVcGroups();
      if (linkedVcGroups == null) {
         return vcRefs;
      }
      for (LinkedVcGroup linkedVcGroup : linkedVcGroups) {
         for (VcService vcService : linkedVcGroup.getVcServices()) {
            // Only connected VCs are included, each represented by its root folder ref. These refs
            // become the @modelKey filter.
            if (isVcConnected(vcService)) {
               vcRefs.add(vcService.getServiceInstanceContent().getRootFolder());
            }
         }
      }
      return vcRefs;
   }

   private boolean isVcConnected(VcService vcService) {
      if (vcService == null || vcService.getConnectionInfo() == null) {
         return false;
      }
      // A VC counts as connected only when connection info exists and its error code is exactly
      // "noError". A null error code counts as not connected.
      if (NO_ERROR_CODE.equals(vcService.getConnectionInfo().getErrorCode())) {
         return true;
      }
      return false;
   }
}
