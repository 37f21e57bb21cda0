/*
 * Builds DynamicObject views of server option values. buildVcSettingsData makes one property per
 * section of SETTINGS_BY_SECTIONS_VCDB_UI_ENABLED. Each property holds the object that
 * buildVcSectionSettings returns, which pairs that section's keys with the option values found for
 * them. A null or empty settings array makes both methods return null.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vise.data.common.DynamicObject;
import com.vmware.vise.data.common.NameValuePair;
import com.vmware.vise.util.feature.FeatureStateService;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;

public class VcServerSettingsDataBuilder extends VcServerSettingsBaseDataBuilder<OptionValue> {

   /**
    * The option values given at construction; every call reads them without changing them.
    */
   private OptionValue[] _settings;

   public VcServerSettingsDataBuilder(FeatureStateService featureStateService, OptionValue[] settings) {
      super(featureStateService);
      _settings = settings;
   }

   public DynamicObject buildVcSettingsData() {
      if (ArrayUtils.isEmpty(_settings)){
         return null;
      }

      DynamicObject vcSettings = new DynamicObject();
      vcSettings.type = VcServerSettingsInfo.TYPE_UID;

      Map<String, String[]> settingsBySections = VcServerSettingsInfo.SETTINGS_BY_SECTIONS_VCDB_UI_ENABLED;
      // The map has nine sections, so the result has nine properties; the advanced section is not
      // in this map and never appears here.
      int sectionsCount = settingsBySections.keySet().size();

      vcSettings.properties = new NameValuePair[sectionsCount];

      int sectionIndex = 0;
      // LinkedHashMap iteration follows insertion order, so the database section comes first in
      // the properties.
      for (String sectionKey : settingsBySections.keySet()) {
         // Build section
         DynamicObject vcSectionSettings  = buildVcSectionSettings(sectionKey);

         // Add section
         vcSettings.properties[sectionIndex] = new NameValuePair(sectionKey, vcSectionSettings);
         sectionIndex++;
      }

      return vcSettings;
   }

   public DynamicObject buildVcSectionSettings(String section) {
      if (ArrayUtils.isEmpty(_settings)){
         return null;
      }

      // The lookup is rebuilt on every call, so building all nine sections indexes the options
      // nine times.
      TreeMap<String, OptionValue> vcSettingsLookup = createSettingsLookup(_settings);
      String[] settingsKeys = getSettingsKeysForSection(section, vcSettingsLookup.keySet());

      DynamicObject sectionSettings  = new DynamicObject();
      // The array is sized for every key of the section, even keys missing from the options. For
      // example, a section of 3 keys with 2 found gets length 3 with a null last slot, since found
      // pairs are packed at the front.
      sectionSettings.properties = new NameValuePair[settingsKeys.length];

      int propIndex = 0;
      for (String key : settingsKeys) {
         if (vcSettingsLookup.get(key) != null) {
            // The option's value is passed through as is, with no conversion by type.
            Object prop = vcSettingsLookup.get(key).getValue();
            sectionSettings.properties[propIndex] = new NameValuePair(key, prop);
            propIndex++;
         }
      }

      return sectionSettings;
   }

   @Override
   protected String getSettingKey(OptionValue setting) {
      // The option's key is the lookup key; the base comparator makes matching ignore case.
      return setting.key;
   }
}
