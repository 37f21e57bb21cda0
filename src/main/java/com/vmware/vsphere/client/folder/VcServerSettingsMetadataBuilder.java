/*
 * Turns vCenter option definitions into UI metadata descriptors grouped into sections.
 * buildMetadata walks the section-to-type-UID map and calls buildSectionMetadata for each section
 * key, and each result becomes one property of the root descriptor. buildSectionMetadata collects
 * the definitions whose keys the inherited section lookup assigns to that section, then converts
 * each one through AdvancedSettingsUtil. The getSettingKey override supplies the key the inherited
 * lookup helpers index definitions by. Titles come from the "VCenterServerSettings" resource
 * bundle, except in the advanced section, which shows raw keys.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vim.option.OptionDef;
import com.vmware.vise.metadata.PropertyDescriptor;
import com.vmware.vise.metadata.PropertyNodeDescriptor;
import com.vmware.vise.metadata.TypeNodeDescriptor;
import com.vmware.vise.util.feature.FeatureStateService;
import com.vmware.vise.util.i18n.ResourceUtil;
import com.vmware.vsphere.client.advancedsettings.AdvancedSettingsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;

public class VcServerSettingsMetadataBuilder extends
        VcServerSettingsBaseDataBuilder<OptionDef> {

    private OptionDef[] _options;
    private static final String RESOURCE_BUNDLE_NAME = "VCenterServerSettings";
    /**
     * Stays false when the two-argument constructor is used; it is passed unchanged to
     * AdvancedSettingsUtil for every property built.
     */
    private Boolean _allowEdit = false;

    public VcServerSettingsMetadataBuilder(FeatureStateService featureStateService,
            OptionDef[] options) {
        super(featureStateService);

        this._options = options;
    }

    public VcServerSettingsMetadataBuilder(FeatureStateService featureStateService,
            OptionDef[] options, Boolean allowEdit) {
        super(featureStateService);

        this._options = options;
        this._allowEdit = allowEdit;
    }

    /**
     * Build the settings metadata
     *
     * @return the root type descriptor with one property per section, or null
     *  if there are no option definitions
     */
    public TypeNodeDescriptor buildMetadata() {
        // ArrayUtils.isEmpty treats a null array as empty, so both null and zero definitions give
        // a null root rather than one with empty sections.
        if (ArrayUtils.isEmpty(_options)) {
            return null;
        }

        Map<String, String> typeUidBySectionsMap =
                VcServerSettingsInfo.TYPE_UID_BY_SECTIONS_VCDB_UI_ENABLED;

        TypeNodeDescriptor rootTypeDesc = new TypeNodeDescriptor();

        // The array is sized to the section count and filled in the map's iteration order; with
        // three sections, sectionIndex fills slots 0, 1 and 2.
        int sectionsCount = typeUidBySectionsMap.keySet().size();
        rootTypeDesc.properties = new PropertyNodeDescriptor[sectionsCount];

        int sectionIndex = 0;
        for (String sectionKey : typeUidBySectionsMap.keySet()) {
            // Each call builds a fresh lookup from _options, so the definitions are indexed once
            // per section.
            TypeNodeDescriptor typeDesc = buildSectionMetadata(sectionKey);

            PropertyNodeDescriptor propDesc = new PropertyNodeDescriptor();
            propDesc.valueType = typeDesc;
            propDesc.name = sectionKey;
            propDesc.valueTypeName = typeUidBySectionsMap.get(sectionKey);
            // Section titles are looked up under the "vcServerSettings." prefix plus the section
            // key.
            propDesc.title = getLocalizedString("vcServerSettings." + sectionKey);

            rootTypeDesc.properties[sectionIndex] = propDesc;

            sectionIndex++;
        }

        return rootTypeDesc;
    }

    public TypeNodeDescriptor buildSectionMetadata(String sectionKey) {
        if (ArrayUtils.isEmpty(_options)) {
            return null;
        }

        // The lookup is a TreeMap, so its key set is ordered by setting key.
        TreeMap<String, OptionDef> optionsDefLookup = createSettingsLookup(_options);

        String[] settingkeys = getSettingsKeysForSection(sectionKey, optionsDefLookup.keySet());
        List<OptionDef> options = new ArrayList<OptionDef>();
        for (String key : settingkeys) {
            options.add(optionsDefLookup.get(key));
        }

        TypeNodeDescriptor typeDesc = new TypeNodeDescriptor();

        // Only the advanced section keeps the raw option key as its title; every other section
        // gets a localized title.
        boolean useKeyAsTitle = VcServerSettingsInfo.ADVANCED_SETTINGS_KEY.equals(sectionKey);
        typeDesc.properties = convertToMetadata(options.toArray(new OptionDef[0]), useKeyAsTitle);
        return typeDesc;
    }


    @Override
    protected String getSettingKey(OptionDef setting) {
        return setting.key;
    }

    private PropertyNodeDescriptor[] convertToMetadata(
            OptionDef[] optionDefs, boolean useKeyAsTitle) {

        List<PropertyNodeDescriptor> result = new ArrayList<PropertyNodeDescriptor>();
        for (OptionDef optionDef : optionDefs) {
            result.add(new PropertyNodeDescriptor(convertToPropertyDescriptor(optionDef, useKeyAsTitle)));
        }
        return result.toArray(new PropertyNodeDescriptor[0]);
    }

    private PropertyDescriptor convertToPropertyDescriptor(
            OptionDef optionDef, boolean useKeyAsTitle) {
        PropertyDescriptor propertyDescriptor = AdvancedSettingsUtil.createMetadataFromOptionDef(optionDef, _allowEdit, useKeyAsTitle);

        // The localized title replaces whatever title the utility set from the definition.
        if (!useKeyAsTitle) {
            propertyDescriptor.title = getLocalizedTitle(optionDef);
        }
        return propertyDescriptor;
    }

    private String getLocalizedTitle(OptionDef optionDef) {
        String localizedTitle = getLocalizedString(optionDef.key);
        // When the bundle yields null or an empty string, the definition's own label is used
        // instead.
        if (localizedTitle == null || localizedTitle.equals("")) {
            localizedTitle = optionDef.label;
        }
        return localizedTitle;
    }

    private String getLocalizedString(String key){
        return ResourceUtil.getString(RESOURCE_BUNDLE_NAME, key, getClass().getClassLoader());
    }


}
