/*
 * Base for builders that turn an array of settings of type T into per-section key lists. A
 * subclass supplies getSettingKey. createSettingsLookup indexes the settings by that key in a
 * case-insensitive TreeMap. getSettingsKeysForSection then picks the keys for a section: the fixed
 * list from VcServerSettingsInfo, or, for the advanced section, every present key that is not a
 * basic setting.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vise.util.feature.FeatureStateService;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class VcServerSettingsBaseDataBuilder<T> {

   protected FeatureStateService _featureStateService;

   public VcServerSettingsBaseDataBuilder(FeatureStateService featureStateService){
      _featureStateService = featureStateService;
   }

   /**
    * Compares keys ignoring case, so "Log.Level" and "log.level" fall on the same map entry and
    * sort next to each other.
    */
   protected static final Comparator<String> vcSettingsKeyComparator = new Comparator<String>() {
      public int compare(String str1, String str2) {
         return str1.compareToIgnoreCase(str2);
      }
   };

   protected TreeMap<String, T> createSettingsLookup(T[] settings){
      TreeMap<String, T> settingsLookup = new TreeMap<String, T>(vcSettingsKeyComparator);
      for (T setting : settings) {
         // If two settings share a key, ignoring case, the later one in the array replaces the
         // earlier.
         settingsLookup.put(getSettingKey(setting), setting);
      }

      return settingsLookup;
   }

   protected abstract String getSettingKey(T setting);
   
   protected String[] getSettingsKeysForSection(String section, Set<String> allKeys){
      String[] settingsKeys = new String[]{};
      if (VcServerSettingsInfo.ADVANCED_SETTINGS_KEY.equals(section)) {
         settingsKeys = getAdvancedSettingsKeys(allKeys);
      } else { // Not advanced section, look for keys in the general sections lookup
         // The section must be a key of the map, or get returns null and clone throws. Cloning
         // gives the caller its own array, so the shared static array stays unchanged.
         settingsKeys = VcServerSettingsInfo.SETTINGS_BY_SECTIONS_VCDB_UI_ENABLED.get(section).clone();
      }
      return settingsKeys;
   }
   
   /**
    * Advanced keys are all present keys minus the basic list; the result comes back sorted
    * ignoring case.
    */
   private String[] getAdvancedSettingsKeys(Set<String> allKeys){
      TreeSet<String> result = new TreeSet<String>(vcSettingsKeyComparator);
      result.addAll(allKeys);
      result.removeAll(Arrays.asList(VcServerSettingsInfo.BASIC_SETTINGS));
      return result.toArray(new String[0]);
   }
}
