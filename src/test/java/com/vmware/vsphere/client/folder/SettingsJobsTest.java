/*
 * Tests the server-settings read provider and the settings mutation provider against the seeded
 * server, with System.Read granted before each test. Reads go through
 * VCenterServerSettingsProvider; the mutation test applies intervals, setting changes and host
 * thumbprints in one spec and then reads results back through the same provider and the server.
 * Privileges are added or removed partway through tests to show that System.Read gates the reads
 * and Global.Settings makes settings editable.
 */
package com.vmware.vsphere.client.folder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.vim.binding.vim.HistoricalInterval;
import com.vmware.vim.binding.vim.ResourcePlanningManager;
import com.vmware.vim.binding.vim.option.IntOption;
import com.vmware.vim.binding.vim.option.OptionType;
import com.vmware.vim.binding.vim.option.StringOption;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.common.DynamicObject;
import com.vmware.vise.data.common.NameValuePair;
import com.vmware.vise.metadata.PropertyNodeDescriptor;
import com.vmware.vise.metadata.TypeNodeDescriptor;
import com.vmware.vsphere.client.folder.impl.VCenterServerSettingsMutationProvider;
import com.vmware.vsphere.client.folder.impl.VCenterServerSettingsProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.ManagementServer;

/**
 * Server settings reads and a settings change.
 */
public class SettingsJobsTest extends PluginTestSupport {

   /**
    * Read provider under test, fetched after the superclass has started the platform.
    */
   private VCenterServerSettingsProvider settings;

   @Before
   public void grantRead() {
      settings = provider(VCenterServerSettingsProvider.class);
      // Reads below depend on this; removing it later turns getVcServerSettings into null and the
      // size estimate into 0.
      server.privileges.add("System.Read");
   }

   @Test
   public void readsOneSettingIgnoringCase() throws Exception {
      server.addSetting("mail.sender", "vc@example.com");
      server.addDefinition("mail.sender", "Sender", option(new StringOption(), "root@localhost"));
      server.addSetting("custom.key", "x");
      // Keys match ignoring case: MAIL.Sender finds mail.sender.
      assertEquals("vc@example.com", settings.getServerSettingValue(root, "MAIL.Sender").value);
      // An unknown key yields a result object whose value is null, not a null result.
      assertNull(settings.getServerSettingValue(root, "no.such.key").value);

      // Without Global.Settings a defined setting reads as read-only, and a key with no definition
      // gets a made-up read-only definition carrying its own key.
      assertTrue(settings.getVcServerSettingData(root, "mail.sender").optionDef.optionType.valueIsReadonly);
      ServerSettingData undefined = settings.getVcServerSettingData(root, "custom.key");
      assertEquals("custom.key", undefined.optionDef.key);
      assertTrue(undefined.optionDef.optionType.valueIsReadonly);

      // With Global.Settings the defined key becomes writable, while the undefined key now comes
      // back with no definition at all.
      server.privileges.add("Global.Settings");
      assertFalse(settings.getVcServerSettingData(root, "mail.sender").optionDef.optionType.valueIsReadonly);
      assertNull(settings.getVcServerSettingData(root, "custom.key").optionDef);
   }

   @Test
   public void readsSettingsBySection() throws Exception {
      server.addSetting(VcServerSettings.VC_UNIQUE_ID_KEY, 7);
      server.addSetting(VcServerSettings.VC_MANAGED_IP_KEY, "10.0.0.1");
      // Advanced keys are added out of order so the section read can show its sorting.
      for (String key : new String[] { "zeta.key", "Alpha.key", "beta.key" }) {
         server.addSetting(key, "v");
      }
      DynamicObject all = settings.getVcServerSettings(root);
      // One top-level property per section, in the key order of
      // SETTINGS_BY_SECTIONS_VCDB_UI_ENABLED; index 1 is the runtime section.
      assertEquals(new ArrayList<>(VcServerSettingsInfo.SETTINGS_BY_SECTIONS_VCDB_UI_ENABLED.keySet()),
            names(all.properties));
      NameValuePair[] runtime = ((DynamicObject) all.properties[1].value).properties;
      // The runtime section has three slots in fixed order, and the third is a null entry.
      assertEquals(Arrays.asList(VcServerSettings.VC_UNIQUE_ID_KEY, VcServerSettings.VC_MANAGED_IP_KEY, null),
            names(runtime));
      // Values keep their type: the integer 7 comes back as an Integer, not a string.
      assertEquals(7, runtime[0].value);

      assertEquals(Arrays.asList(VcServerSettings.VC_UNIQUE_ID_KEY, VcServerSettings.VC_MANAGED_IP_KEY, null),
            names(settings.getSectionSettings(root, VcServerSettingsInfo.RUNTIME_SETTINGS_KEY).properties));
      // Advanced settings sort ignoring case: Alpha.key, beta.key, zeta.key.
      assertEquals(Arrays.asList("Alpha.key", "beta.key", "zeta.key"),
            names(settings.getSectionSettings(root, VcServerSettingsInfo.ADVANCED_SETTINGS_KEY).properties));

      server.privileges.remove("System.Read");
      assertNull(settings.getVcServerSettings(root));
   }

   @Test
   public void describesSettingsMetadata() throws Exception {
      // Defining each basic setting gives the Database section descriptors their labels.
      for (String key : VcServerSettingsInfo.BASIC_SETTINGS) {
         server.addDefinition(key, "Label of " + key, option(new StringOption(), ""));
      }
      server.addDefinition("zeta.key", "Zeta", option(new IntOption(), 0));
      server.addDefinition("alpha.key", "Alpha", option(new StringOption(), ""));
      TypeNodeDescriptor metadata = settings.getVcServerSettingsMetadata(root);
      // Nine section descriptors; the first is Database, typed by DATABASE_SETTINGS_TYPE_UID.
      assertEquals(9, metadata.properties.length);
      PropertyNodeDescriptor database = metadata.properties[0];
      assertEquals("Database", database.title);
      assertEquals(VcServerSettingsInfo.DATABASE_SETTINGS_TYPE_UID, database.valueTypeName);
      PropertyNodeDescriptor maxConnections = database.valueType.properties[0];
      assertEquals("Label of " + VcServerSettings.DB_MAX_CONNECTIONS_KEY, maxConnections.title);
      // Stays uneditable until Global.Settings is granted below.
      assertFalse(maxConnections.editable);

      server.privileges.add("Global.Settings");
      // The advanced section lists keys outside the basic settings, sorted, and uses the key
      // rather than the label as title.
      PropertyNodeDescriptor[] advanced = settings
            .getVcSettingsSectionMetadata(root, VcServerSettingsInfo.ADVANCED_SETTINGS_KEY).properties;
      assertEquals(Arrays.asList("alpha.key", "zeta.key"),
            Arrays.asList(advanced[0].title, advanced[1].title));
      // The IntOption definition shows up as type int.
      assertEquals("int", advanced[1].type);
      assertTrue(advanced[1].editable);
   }

   @Test
   public void estimatesDatabaseSizeFromIntervals() throws Exception {
      server.addInterval(300, "Past day", 86400, 1);
      server.addInterval(1800, "Past week", 604800, 2);
      server.addHost(root, "h", "AA");
      server.addVm(root, "vm");
      assertEquals(2, settings.getHistoricalIntervals(root).length);
      // Traced: 86400/300 = 288 at level 1 gives 288, and 604800/1800 = 336 at level 2 gives 672,
      // total 960, doubled for the one host and one VM, times BYTES_PER_SAMPLE.
      long expected = (86400 / 300 * 1 + 604800 / 1800 * 2) * 2 * ManagementServer.BYTES_PER_SAMPLE;
      assertEquals(Long.valueOf(expected),
            settings.getEstimatedDastabaseSize(root, new ResourcePlanningManager.DatabaseSizeParam()));

      server.privileges.remove("System.Read");
      // Without System.Read the estimate is 0 rather than null.
      assertEquals(Long.valueOf(0),
            settings.getEstimatedDastabaseSize(root, new ResourcePlanningManager.DatabaseSizeParam()));
   }

   @Test
   public void appliesIntervalsSettingsAndHostVerification() throws Exception {
      server.addInterval(300, "Past day", 86400, 3);
      server.addInterval(1800, "Past week", 604800, 3);
      server.addInterval(7200, "Past month", 2592000, 1);
      server.addSetting(VcServerSettings.DB_MAX_CONNECTIONS_KEY, 50);
      server.addDefinition(VcServerSettings.DB_MAX_CONNECTIONS_KEY, "Max", option(new IntOption(), 50));
      server.addSetting(VcServerSettings.MAIL_SENDER_KEY, "vc@example.com");
      server.addDefinition(VcServerSettings.MAIL_SENDER_KEY, "Sender", option(new StringOption(), "root@localhost"));
      server.addHost(root, "h1", "AA");
      // A null thumbprint leaves a host unverified, so h2 and h3 are listed and h1 is not.
      ManagedObjectReference unverified = server.addHost(root, "h2", null);
      ManagedObjectReference other = server.addHost(root, "h3", null);
      assertArrayEquals(new ManagedObjectReference[] { unverified, other }, settings.getUnverifiedHosts(root));

      VcServerSettingsConfigSpec spec = new VcServerSettingsConfigSpec();
      // Intervals are given out of key order; afterwards each reads back at level 2.
      spec.historicalIntervals = new HistoricalInterval[] { interval(1800, 2), interval(300, 2), interval(7200, 2) };
      spec.vcServerSettingsChangeset = new HashMap<>();
      // The string 30 is stored as the integer 30, matching its IntOption definition.
      spec.vcServerSettingsChangeset.put(VcServerSettings.DB_MAX_CONNECTIONS_KEY, "30");
      // A null value resets the setting to its definition default, root@localhost.
      spec.vcServerSettingsChangeset.put(VcServerSettings.MAIL_SENDER_KEY, null);
      HostVerificationData hostData = new HostVerificationData();
      hostData.host = unverified;
      hostData.sslThumbprint = "BB";
      spec.hostVerificationData = new HostVerificationData[] { hostData };
      // Changing settings needs Global.Settings.
      server.privileges.add("Global.Settings");
      VCenterServerSettingsMutationProvider mutation = provider(VCenterServerSettingsMutationProvider.class);
      assertNull(mutation.apply(root, spec).error);

      for (HistoricalInterval interval : settings.getHistoricalIntervals(root)) {
         assertEquals(2, interval.level);
      }
      assertEquals(30, settings.getServerSettingValue(root, VcServerSettings.DB_MAX_CONNECTIONS_KEY).value);
      assertEquals("root@localhost", settings.getServerSettingValue(root, VcServerSettings.MAIL_SENDER_KEY).value);
      // Verification writes the given thumbprint onto the host, which drops it from the unverified
      // list.
      assertEquals("BB", server.getProperty(unverified, "summary.config.sslThumbprint"));
      assertArrayEquals(new ManagedObjectReference[] { other }, settings.getUnverifiedHosts(root));

      // A single interval with key 60 does not match the server's intervals, so apply returns an
      // error and the 40 in the same spec is not written, leaving 30.
      spec.historicalIntervals = new HistoricalInterval[] { interval(60, 1) };
      spec.vcServerSettingsChangeset.put(VcServerSettings.DB_MAX_CONNECTIONS_KEY, "40");
      assertNotNull(mutation.apply(root, spec).error);
      assertEquals(30, settings.getServerSettingValue(root, VcServerSettings.DB_MAX_CONNECTIONS_KEY).value);
   }

   /**
    * Sets the default value on the given option type and returns it for use inline.
    */
   private static OptionType option(OptionType type, Object defaultValue) {
      type.defaultValue = defaultValue;
      return type;
   }

   /**
    * Builds an enabled interval whose length is key times 100, e.g. 1800 gives 180000.
    */
   private static HistoricalInterval interval(int key, int level) {
      HistoricalInterval interval = new HistoricalInterval();
      interval.key = key;
      interval.length = key * 100;
      interval.level = level;
      interval.enabled = true;
      return interval;
   }

   private static List<String> names(NameValuePair[] pairs) {
      List<String> names = new ArrayList<>();
      for (NameValuePair pair : pairs) {
         // Null pairs become null names so empty slots still show up when lists are compared.
         names.add(pair == null ? null : pair.name);
      }
      return names;
   }
}
