/*
 * Computes, for exactly one folder, the entities carrying the most triggered alarms. It reads the
 * folder's triggeredAlarmState through the query service and tallies each alarm state into one
 * EntityAlarmData per entity, counting red as an alert and anything else as a warning. It then
 * sorts those records and keeps at most ten. A second query fetches the names of the kept entities
 * and writes them into the same records. These are returned as one array wrapped in a
 * single-element collection.
 */
package com.vmware.vsphere.client.folder.impl;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.model.PropertyProvider;
import com.vmware.cis.data.query.util.QueryServiceFactory;
import com.vmware.vim.binding.vim.Folder;
import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vim.alarm.AlarmState;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsphere.client.folder.EntityAlarmData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public final class FolderAlarmsPropertyProvider {

   private static final String TRIGGERED_ALARMS_PROPERTY = "triggeredAlarmState";
   private static final String NAME_PROPERTY = "name";
   private static final String FOLDER_TYPE = Folder.class.getSimpleName();
   private final QueryService queryService;

   public FolderAlarmsPropertyProvider(QueryServiceFactory queryServiceFactory) {
      queryService = queryServiceFactory.getQueryService();
   }

   @PropertyProvider("Folder/entitiesWithMostAlarms")
   public Collection<EntityAlarmData[]> entitiesWithMostAlarms(
         Collection<ManagedObjectReference> objects) {
      // A null, empty or multi-element collection is rejected, since the single returned array
      // describes one folder.
      if (objects == null || objects.size() != 1) {
         throw new IllegalArgumentException("entitiesWithMostAlarms" +
                   " property can be computed only for single folder!");
      }
      ManagedObjectReference folderRef = CollectionUtils.get(objects, 0);

      // Specifies whether to display the number of all alarms
      // true -  display the number of all alarms
      // false - display the number of the newly triggered alarms
      boolean allAlarms = true;

      // Upper bound on the number of entities returned; it is lowered below to the number of
      // entities actually found.
      int maxCount = 10;

      ResultSet resultSet = queryService.select(
            new String[]{TRIGGERED_ALARMS_PROPERTY})
            .from(new String[]{FOLDER_TYPE})
            .where("@modelKey", PropertyPredicate.ComparisonOperator.EQUAL, folderRef)
            .fetch();

      Map<ManagedObjectReference, EntityAlarmData> alarmMap = new HashMap<ManagedObjectReference, EntityAlarmData>();

      for (ResourceItem ri : resultSet.getItems()) {
         AlarmState[] alarmStates = (AlarmState[]) ri.get(TRIGGERED_ALARMS_PROPERTY);

         for (AlarmState alarmState : alarmStates) {
            // Because allAlarms is true, acknowledged alarm states are counted too.
            if (allAlarms || !alarmState.acknowledged) {
               ManagedObjectReference entity = alarmState.entity;

               EntityAlarmData aData = alarmMap.get(entity);
               ManagedEntity.Status status = alarmState.getOverallStatus();

               // The first alarm state seen for an entity creates its record; later ones for the
               // same entity update that record in place.
               if (aData == null) {
                  aData = new EntityAlarmData(entity);
                  alarmMap.put(entity, aData);
               }

               // Example: an entity with two red states and one yellow state ends with alerts 2
               // and warnings 1.
               if (status == ManagedEntity.Status.red) {
                  aData.alerts++;
               } else {
                  aData.warnings++;
               }
            }
         }
      }

      EntityAlarmData[] values = alarmMap.values().toArray(new EntityAlarmData[alarmMap.size()]);
      // Order comes from EntityAlarmData's own comparison; only the leading entries survive the
      // cut below.
      Arrays.sort(values);
      // With 15 entities maxCount stays 10; with 3 it becomes 3, so subList never runs past the
      // array.
      if (values.length < maxCount) {
         maxCount = values.length;
      }

      List<EntityAlarmData> entityAlarmList =
            Arrays.asList(values).subList(0, maxCount);

      List<ManagedObjectReference> entityList = new ArrayList<ManagedObjectReference>(maxCount);
      // The linked set drops duplicate type names and keeps first-seen order, so each type appears
      // once in the from clause.
      Set<String> entityTypes = new LinkedHashSet<String>();

      for (EntityAlarmData aData : entityAlarmList) {
         entityList.add(aData.entity);
         entityTypes.add(aData.entity.getType());
      }

      // Skipped when no alarms were found, so no name query is issued and an empty array is
      // returned.
      if (entityAlarmList.size() > 0) {
         // All names are fetched in one query over the types of all the entities.
         ResultSet nameResult = queryService.select(
               new String[]{NAME_PROPERTY})
               .from(entityTypes.toArray(new String[0]))
               .where("@modelKey", PropertyPredicate.ComparisonOperator.IN, entityList)
               .fetch();

         for (ResourceItem ri : nameResult.getItems()) {
            // Records are looked up by key in alarmMap. They are the same objects held in
            // entityAlarmList, so setting the name here fills in the returned data.
            EntityAlarmData aData = alarmMap.get(ri.getKey());
            aData.name = (String) ri.get(NAME_PROPERTY);
         }
      }

      EntityAlarmData[] entityAlarmArray = entityAlarmList.toArray(
                                new EntityAlarmData[entityAlarmList.size()]);
      return Collections.singleton(entityAlarmArray);
   }
}
