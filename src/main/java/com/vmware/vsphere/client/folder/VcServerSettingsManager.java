package com.vmware.vsphere.client.folder;

import com.vmware.vim.binding.vim.HistoricalInterval;
import com.vmware.vim.binding.vim.InternalServiceInstanceContent;
import com.vmware.vim.binding.vim.PerformanceManager;
import com.vmware.vim.binding.vim.ResourcePlanningManager;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.option.OptionDef;
import com.vmware.vim.binding.vim.option.OptionManager;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.util.feature.FeatureStateService;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vsphere.client.advancedsettings.AdvancedSettingsUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility used as a wrapper for the calls to the OptionsManager for the
 * VC settings retrieval and update.
 */
public class VcServerSettingsManager {

    /**
     * Reference of the root folder the constructor checked; every privilege check and manager
     * lookup goes through it.
     */
    private ManagedObjectReference _vcRef;
    private LegacyAuthorizationService _authService;
    private FeatureStateService _featureStateService;

    private static final String PRIVILEGE_SYSTEM_READ = "System.Read";
    private static final String PRIVILEGE_GLOBAL_EDIT = "Global.Settings";

    /**
     * Checks one privilege on one object and returns the service's answer unchanged.
     */
    private static Boolean hasPrivilege(LegacyAuthorizationService authService, ManagedObjectReference ref,
         String privilege) throws Exception {
      return authService.checkPrivileges(new ManagedObjectReference[] {ref}, new String[] {privilege});
   }

    public VcServerSettingsManager(ManagedObjectReference vcRef,
            LegacyAuthorizationService authService, FeatureStateService featureStateService)
            throws IllegalArgumentException {
        // Only a root folder reference is accepted, so privilege checks and service lookups always
        // target the VC root.
        if (!ManagedObjectUtil.isRootFolder(vcRef)) {
            throw new IllegalArgumentException(
                    "The provided argument is not a valid root folder reference");
        }

        // The feature state service is not checked and may be null; it is only passed on to the
        // builders.
        if (authService == null) {
            throw new IllegalArgumentException(
                    "The provided argument is not a valid authorization service.");
        }

        _vcRef = vcRef;
        _authService = authService;
        _featureStateService = featureStateService;
    }

    /**
     * Gets the VC server settings values
     *
     * @throws Exception
     */
    public OptionValue[] getVcSettings() throws Exception {
        // Without System.Read this returns an empty array, never null, and makes no server call.
        OptionValue[] settings = new OptionValue[0];
        if (hasReadPrivilege()) {
            OptionManager optionManager = getOptionManager();
            settings = optionManager.getSetting();
        }
        return settings;
    }

    /**
     * Gets the VC server settings definitions
     *
     * @throws Exception
     */
    public OptionDef[] getVcSettingDefinitions() throws Exception {
        OptionDef[] definitions = new OptionDef[0];
        if (hasReadPrivilege()) {
            OptionManager optionManager = getOptionManager();
            definitions = optionManager.getSupportedOption();
        }
        return definitions;
    }

    /**
     * Gets VC server setting
     *
     * @param key
     * @throws Exception
     */
    public ServerSettingData getVcSettingData(String key) throws Exception {
        // findVcSetting never returns null, so a blank placeholder is what signals "not found".
        ServerSettingData result = new ServerSettingData();
        result.optionValue = findVcSetting(key);
        result.optionDef = findVcSettingDefinition(key);
        // For an unknown key the definition is left as found, possibly null, with no edit check.
        if (isNullOrEmpty(result.optionValue)) {
            return result;
        }

        // Without Global.Settings the setting is marked read-only. A default definition is created
        // first if none exists, so the flag has an object to go on.
        Boolean hasPrivilege = hasEditPrivilege();
        if (!hasPrivilege) {
            // Check if user do not have ability to edit setting. In that case mark it readonly.
            if (result.optionDef == null) {
                result.optionDef = AdvancedSettingsUtil.createDefaultOptionDef(key);
            }
            result.optionDef.optionType.valueIsReadonly = true;
        }
        return result;
    }

    /**
     * Gets the current VC server setting value
     *
     * @param key
     * @throws Exception
     */
    public OptionValue findVcSetting(String key) throws Exception {
        // Settings are fetched again on every call; nothing is cached.
        OptionValue[] settings = getVcSettings();
        OptionValue result = AdvancedSettingsUtil.findOptionValue(settings, key);
        // Returns an empty OptionValue instead of null when the key is absent or the user lacks
        // System.Read.
        if (result == null) {
            result = new OptionValue();
        }
        return result;
    }

    /**
     * Gets the VC server setting definition
     *
     * @param key
     * @throws Exception
     */
    public OptionDef findVcSettingDefinition(String key) throws Exception {
        OptionDef[] definitions = getVcSettingDefinitions();
        // May return null; callers must handle that.
        return AdvancedSettingsUtil.findOptionDef(definitions, key);
    }

    /**
     * Gets the VC server settings metadata builder
     *
     * @throws Exception
     */
    public VcServerSettingsMetadataBuilder createMetadataBuilder() throws Exception {
        OptionDef[] definitions = getVcSettingDefinitions();
        Boolean allowEdit = hasEditPrivilege();
        return new VcServerSettingsMetadataBuilder(_featureStateService, definitions, allowEdit);
    }

    /**
     * Gets the VC server settings data builder
     *
     * @throws Exception
     */
    public VcServerSettingsDataBuilder createDataBuilder() throws Exception {
        OptionValue[] settings = getVcSettings();
        return new VcServerSettingsDataBuilder(_featureStateService, settings);
    }

    /**
     * Gets the historical intervals
     *
     * @throws Exception
     */
    public HistoricalInterval[] getHistoricalIntervals() throws Exception {
        HistoricalInterval[] historicalInterval = new HistoricalInterval[0];
        if (hasReadPrivilege()) {
            PerformanceManager perfManager = getPerformanceManager();
            historicalInterval = perfManager.getHistoricalInterval();
        }
        return historicalInterval;
    }

    /**
     * Gets the estimated database size
     *
     * @throws Exception
     */
    public Long getEstimatedDastabaseSize(ResourcePlanningManager.DatabaseSizeParam dbSizeParam)
            throws Exception {
        // Without System.Read this answers 0 with no server call.
        if (!hasReadPrivilege()) {
            return 0l;
        }

        // Fills the caller's parameter object in place. dbSizeParam itself must not be null.
        if (dbSizeParam.perfStatsDesc == null ||
                dbSizeParam.perfStatsDesc.intervals == null) {
            // Fall back to the current historical intervals
            dbSizeParam.perfStatsDesc = new ResourcePlanningManager.PerfStatsDescription();
            dbSizeParam.perfStatsDesc.intervals = getHistoricalIntervals();

        }
        ResourcePlanningManager rpManager = getResourcePlanningManager();
        ResourcePlanningManager.DatabaseSizeEstimate estimatedDbSize = rpManager.estimateDatabaseSize(dbSizeParam);
        return estimatedDbSize.size;
     }

    /**
     * Applies changes to the VC server settings
     *
     * @param changeSet A dictionary containing the affected settings with key
     *            their keys and values - objects for value settings and null
     *            for default
     */
    public void updateVcSettings(Map<String, Object> changeSet) throws Exception {
        // Null or empty change set: nothing is sent to the server.
        if (changeSet == null || changeSet.isEmpty()) {
            return;
        }

        OptionValue[] values = AdvancedSettingsUtil.convertOptionMapToOptionValues(changeSet);
        // Definitions are needed so each value is converted to the type its definition declares
        // before the update.
        OptionDef[] definitions = getVcSettingDefinitions();
        values = AdvancedSettingsUtil.transformAdvancedSettingsValueTypes(values, definitions);

        OptionManager optionManager = getOptionManager();
        optionManager.updateValues(values);
    }

    /**
     * Applies changes to the historical intervals
     *
     * @param intervals The historical intervals to update
     */
    public void updateHistoricalIntervals(HistoricalInterval[] intervals) throws Exception {
        // Null or empty input: no server call.
        if (ArrayUtils.isEmpty(intervals)) {
            return;
        }

        PerformanceManager perfManager = getPerformanceManager();
        HistoricalInterval[] oldIntervals = perfManager.getHistoricalInterval();
        // Works on a copy, so the sort does not reorder the caller's array.
        HistoricalInterval[] newIntervals = new HistoricalInterval[intervals.length];
        System.arraycopy(intervals, 0, newIntervals, 0, intervals.length);

        // Ensure that the intervals are ascendently sorted by key
        Arrays.sort(newIntervals, new HistoricalIntervalKeyComparator());

        // Updates that lower the level of an existing interval are deferred
        // and applied afterwards in reverse key order.
        Stack<HistoricalInterval> deferredIntervals = new Stack<HistoricalInterval>();
        // Intervals whose level goes up or stays the same are applied at once, in ascending key
        // order. Level decreases are held back and applied last, popped from the stack in
        // descending key order. Example: keys 300, 1800 and 86400, with 300 and 86400 lowered, are
        // applied as 1800, then 86400, then 300.
        for (HistoricalInterval newInterval : newIntervals) {
            Integer newLevel = newInterval.getLevel();

            // Find the old interval with "same" key
            Integer oldLevel = null;
            // A key with no match leaves oldLevel null, so a new interval is never deferred.
            for (HistoricalInterval oldInterval : oldIntervals) {
                if (newInterval.getKey() == oldInterval.getKey()) {
                    oldLevel = oldInterval.getLevel();
                    break;
                }
            }

            // For old interval with existing key - ensure no regression
            if (oldLevel != null && (newLevel < oldLevel)) {
                deferredIntervals.add(newInterval);
            } else {
                perfManager.updateHistoricalInterval(newInterval);
            }
        }

        // Apply the deferred updates
        while (!deferredIntervals.empty()) {
            HistoricalInterval newInterval = deferredIntervals.pop();
            perfManager.updateHistoricalInterval(newInterval);
        }
    }

    /**
     * Gets the option manager
     *
     * @throws Exception
     */
    private OptionManager getOptionManager() throws Exception {
        // The service is looked up by the server guid of the VC reference.
        String serverGuid = _vcRef.getServerGuid();
        VcService vcService = VimSessionUtil.getService(serverGuid);
        ServiceInstanceContent content = vcService.getServiceInstanceContent();
        return (OptionManager) ManagedObjectUtil
                .getManagedObject(content.setting);
    }

    /**
     * Gets the performance manager
     *
     * @throws Exception
     */
    private PerformanceManager getPerformanceManager() throws Exception {
        String serverGuid = _vcRef.getServerGuid();
        VcService vcService = VimSessionUtil.getService(serverGuid);
        ServiceInstanceContent content = vcService.getServiceInstanceContent();
        return (PerformanceManager) ManagedObjectUtil.getManagedObject(content.perfManager);
    }

    /**
     * Gets the ResourcePlanning manager
     *
     * @throws Exception
     */
    private ResourcePlanningManager getResourcePlanningManager() throws Exception {
        String serverGuid = _vcRef.getServerGuid();
        VcService vcService = VimSessionUtil.getService(serverGuid);
        ServiceInstance serviceInstance = vcService.getServiceInstance();
        // The resource planning manager is only in the internal content, so this fetches the
        // internal content instead of ServiceInstanceContent.
        InternalServiceInstanceContent internalContent = serviceInstance.retrieveInternalContent();
        return (ResourcePlanningManager) ManagedObjectUtil.getManagedObject(internalContent.resourcePlanningManager);
    }

    /**
     * Check if the value of an option is not defined yet (e.g. is null)
     *
     * @param optionValue
     */
    private Boolean isNullOrEmpty(OptionValue optionValue){
        // An option with an empty key and a null value counts as empty. This matches the
        // placeholder that findVcSetting returns.
        return (optionValue == null ||
                (StringUtils.isEmpty(optionValue.key) && optionValue.value == null));
    }

    /**
     * Check if the user has the <i>System.Read</i> privilege on the VC system
     * object
     *
     * @throws Exception
     */
    private Boolean hasReadPrivilege() throws Exception {
        // Each call asks the authorization service again; the result is not cached.
        return hasPrivilege(_authService, _vcRef, PRIVILEGE_SYSTEM_READ);
    }

    /**
     * Check if the user has the <i>Global.Settings</i> privilege on the VC system
     * object
     *
     * @throws Exception
     */
    private Boolean hasEditPrivilege() throws Exception {
        return hasPrivilege(_authService, _vcRef, PRIVILEGE_GLOBAL_EDIT);
    }

    class HistoricalIntervalKeyComparator implements Comparator<HistoricalInterval> {

        @Override
        public int compare(HistoricalInterval x, HistoricalInterval y) {
            // Integer comparison instead of subtracting keys, so very large or negative keys
            // cannot overflow the result.
            return Integer.valueOf(x.getKey()).compareTo(y.getKey());
        }

    }
}
