/*
 * Static layout of the server settings UI. The type UIDs and section keys name each section, and
 * one array per section lists its option keys in display order. BASIC_SETTINGS joins all those
 * arrays, and the base builder treats anything outside it as advanced. Two order-preserving maps
 * give section to keys and section to type UID with the database section first. A third map holds
 * the same sections with the database section after log.
 */
package com.vmware.vsphere.client.folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static data, all built once when the class loads.
 */
public class VcServerSettingsInfo {
   public static final String TYPE_UID = "type://vcServer/settings";
   public static final String RUNTIME_SETTINGS_TYPE_UID = TYPE_UID + "/runtime";
   public static final String ACTIVE_DIRECTORY_SETTINGS_TYPE_UID = TYPE_UID + "/activeDirectory";
   public static final String MAIL_SETTINGS_TYPE_UID = TYPE_UID + "/mail";
   public static final String SNMP_SETTINGS_TYPE_UID = TYPE_UID + "/snmp";
   public static final String PORTS_SETTINGS_TYPE_UID = TYPE_UID + "/ports";
   public static final String TIMEOUT_SETTINGS_TYPE_UID = TYPE_UID + "/timeout";
   public static final String LOG_SETTINGS_TYPE_UID = TYPE_UID + "/log";
   public static final String DATABASE_SETTINGS_TYPE_UID = TYPE_UID + "/database";
   public static final String SSL_SETTINGS_TYPE_UID = TYPE_UID + "/ssl";
   /**
    * The advanced UID is in none of the maps below.
    */
   public static final String ADVANCED_SETTINGS_TYPE_UID = TYPE_UID + "/advanced";

   /**
    * Section keys; the builders use them as property names and as map keys.
    */
   public static final String RUNTIME_SETTINGS_KEY = "runtimeSettings";
   public static final String ACTIVE_DIRECTORY_SETTINGS_KEY = "activeDirectorySettings";
   public static final String MAIL_SETTINGS_KEY = "mailSettings";
   public static final String SNMP_SETTINGS_KEY = "snmpSettings";
   public static final String PORTS_SETTINGS_KEY = "portsSettings";
   public static final String TIMEOUT_SETTINGS_KEY = "timeoutSettings";
   public static final String LOG_SETTINGS_KEY = "logSettings";
   public static final String DATABASE_SETTINGS_KEY = "databaseSettings";
   public static final String SSL_SETTINGS_KEY = "sslSettings";
   /**
    * The advanced key has no fixed array. The base builder matches it by name and builds its key
    * list from whatever options are not basic.
    */
   public static final String ADVANCED_SETTINGS_KEY = "advancedSettings";

   /**
    * The order of each array is the order of the properties in its section object.
    */
   public static final String[] RUNTIME_SETTINGS = {VcServerSettings.VC_UNIQUE_ID_KEY,
                                                    VcServerSettings.VC_MANAGED_IP_KEY,
                                                    VcServerSettings.VC_INSTANCE_NAME_KEY
                                                   };

   public static final String[] ACTIVE_DIRECTORY_SETTINGS = {VcServerSettings.AD_TIMEOUT_KEY,
                                                             VcServerSettings.AD_QUERY_LIMIT_ENABLED_KEY,
                                                             VcServerSettings.AD_QUERY_LIMIT_KEY
                                                            };

   public static final String[] MAIL_SETTINGS = {VcServerSettings.MAIL_SERVER_KEY,
                                                 VcServerSettings.MAIL_SENDER_KEY
                                                };

   /**
    * Sixteen keys: four receivers times four keys, grouped per receiver.
    */
   public static final String[] SNMP_SETTINGS = {VcServerSettings.SNMP_RECEIVER_1_NAME,
                                                 VcServerSettings.SNMP_RECEIVER_1_ENABLED,
                                                 VcServerSettings.SNMP_RECEIVER_1_PORT,
                                                 VcServerSettings.SNMP_RECEIVER_1_COMMUNITY,
                                                 VcServerSettings.SNMP_RECEIVER_2_NAME,
                                                 VcServerSettings.SNMP_RECEIVER_2_ENABLED,
                                                 VcServerSettings.SNMP_RECEIVER_2_PORT,
                                                 VcServerSettings.SNMP_RECEIVER_2_COMMUNITY,
                                                 VcServerSettings.SNMP_RECEIVER_3_NAME,
                                                 VcServerSettings.SNMP_RECEIVER_3_ENABLED,
                                                 VcServerSettings.SNMP_RECEIVER_3_PORT,
                                                 VcServerSettings.SNMP_RECEIVER_3_COMMUNITY,
                                                 VcServerSettings.SNMP_RECEIVER_4_NAME,
                                                 VcServerSettings.SNMP_RECEIVER_4_ENABLED,
                                                 VcServerSettings.SNMP_RECEIVER_4_PORT,
                                                 VcServerSettings.SNMP_RECEIVER_4_COMMUNITY
                                                };

   public static final String[] PORTS_SETTINGS = {VcServerSettings.PORT_HTTP_KEY,
                                                  VcServerSettings.PORT_HTTPS_KEY
                                                 };

   public static final String[] TIMEOUT_SETTINGS = {VcServerSettings.TIMEOUT_NORMAL_KEY,
                                                    VcServerSettings.TIMEOUT_LONG_KEY
                                                   };

   /**
    * Single-key sections are still arrays, so every section is handled the same way.
    */
   public static final String[] LOG_SETTINGS = { VcServerSettings.LOG_LEVEL_KEY };

   public static final String[] DATABASE_SETTINGS = {VcServerSettings.DB_MAX_CONNECTIONS_KEY,
                                                     VcServerSettings.DB_TASK_RETENTION_ENABLED_KEY,
                                                     VcServerSettings.DB_TASK_RETENTION_KEY,
                                                     VcServerSettings.DB_EVENT_RETENTION_ENABLED_KEY,
                                                     VcServerSettings.DB_EVENT_RETENTION_KEY
                                                    };

   /**
    * The SSL section holds only the certificate verification key.
    */
   public static final String[] SSL_SETTINGS = {VcServerSettings.VERIFY_SSL_CERTIFICATES_KEY };

   /**
    * Joins the nine section arrays in declaration order into 35 keys (3+3+2+16+2+2+1+5+1). Each
    * key appears once, since no key is in two arrays.
    */
   private static String[] createBasicSettings() {
      List<String> basicSettings = new ArrayList<String>();
      Collections.addAll(basicSettings, RUNTIME_SETTINGS);
      Collections.addAll(basicSettings, ACTIVE_DIRECTORY_SETTINGS);
      Collections.addAll(basicSettings, MAIL_SETTINGS);
      Collections.addAll(basicSettings, SNMP_SETTINGS);
      Collections.addAll(basicSettings, PORTS_SETTINGS);
      Collections.addAll(basicSettings, TIMEOUT_SETTINGS);
      Collections.addAll(basicSettings, LOG_SETTINGS);
      Collections.addAll(basicSettings, DATABASE_SETTINGS);
      Collections.addAll(basicSettings, SSL_SETTINGS);

      return basicSettings.toArray(new String[basicSettings.size()]);
   }

   /**
    * This must stay below the arrays it reads. Static fields initialize in textual order, so
    * moving it above them would pass null arrays to Collections.addAll, which throws.
    */
   public static final String[] BASIC_SETTINGS = createBasicSettings();

   /**
    * LinkedHashMap keeps insertion order, which sets the section order of the built settings
    * object. The wrapper blocks puts, but the arrays inside can still change, so callers copy them
    * first.
    */
   private static Map<String, String[]> createVcdbUiEnabledSettingsMap() {
      Map<String, String[]> settingsMap = new LinkedHashMap<String, String[]>();
      settingsMap.put(DATABASE_SETTINGS_KEY, DATABASE_SETTINGS);
      settingsMap.put(RUNTIME_SETTINGS_KEY, RUNTIME_SETTINGS);
      settingsMap.put(ACTIVE_DIRECTORY_SETTINGS_KEY, ACTIVE_DIRECTORY_SETTINGS);
      settingsMap.put(MAIL_SETTINGS_KEY, MAIL_SETTINGS);
      settingsMap.put(SNMP_SETTINGS_KEY, SNMP_SETTINGS);
      settingsMap.put(PORTS_SETTINGS_KEY, PORTS_SETTINGS);
      settingsMap.put(TIMEOUT_SETTINGS_KEY, TIMEOUT_SETTINGS);
      settingsMap.put(LOG_SETTINGS_KEY, LOG_SETTINGS);
      settingsMap.put(SSL_SETTINGS_KEY, SSL_SETTINGS);

      return Collections.unmodifiableMap(settingsMap);
   }

   /**
    * Declared after the arrays for the same initialization-order reason as BASIC_SETTINGS.
    */
   public static final Map<String, String[]> SETTINGS_BY_SECTIONS_VCDB_UI_ENABLED = createVcdbUiEnabledSettingsMap();

   /**
    * Same order as the settings map, so each section lines up with its type UID.
    */
   private static Map<String, String> createVcdbUiEnabledTypeUidMap() {
      Map<String, String> typeMap = new LinkedHashMap<String, String>();
      typeMap.put(DATABASE_SETTINGS_KEY, DATABASE_SETTINGS_TYPE_UID);
      typeMap.put(RUNTIME_SETTINGS_KEY, RUNTIME_SETTINGS_TYPE_UID);
      typeMap.put(ACTIVE_DIRECTORY_SETTINGS_KEY, ACTIVE_DIRECTORY_SETTINGS_TYPE_UID);
      typeMap.put(MAIL_SETTINGS_KEY, MAIL_SETTINGS_TYPE_UID);
      typeMap.put(SNMP_SETTINGS_KEY, SNMP_SETTINGS_TYPE_UID);
      typeMap.put(PORTS_SETTINGS_KEY, PORTS_SETTINGS_TYPE_UID);
      typeMap.put(TIMEOUT_SETTINGS_KEY, TIMEOUT_SETTINGS_TYPE_UID);
      typeMap.put(LOG_SETTINGS_KEY, LOG_SETTINGS_TYPE_UID);
      typeMap.put(SSL_SETTINGS_KEY, SSL_SETTINGS_TYPE_UID);

      return Collections.unmodifiableMap(typeMap);
   }

   public static final Map<String, String> TYPE_UID_BY_SECTIONS_VCDB_UI_ENABLED = createVcdbUiEnabledTypeUidMap();

   /**
    * Same nine keys and UIDs as the enabled map; only the database entry moves from first to after
    * log.
    */
   private static Map<String, String> createVcdbUiDisabledTypeUidMap() {
      Map<String, String> typeMap = new LinkedHashMap<String, String>();
      typeMap.put(RUNTIME_SETTINGS_KEY, RUNTIME_SETTINGS_TYPE_UID);
      typeMap.put(ACTIVE_DIRECTORY_SETTINGS_KEY, ACTIVE_DIRECTORY_SETTINGS_TYPE_UID);
      typeMap.put(MAIL_SETTINGS_KEY, MAIL_SETTINGS_TYPE_UID);
      typeMap.put(SNMP_SETTINGS_KEY, SNMP_SETTINGS_TYPE_UID);
      typeMap.put(PORTS_SETTINGS_KEY, PORTS_SETTINGS_TYPE_UID);
      typeMap.put(TIMEOUT_SETTINGS_KEY, TIMEOUT_SETTINGS_TYPE_UID);
      typeMap.put(LOG_SETTINGS_KEY, LOG_SETTINGS_TYPE_UID);
      typeMap.put(DATABASE_SETTINGS_KEY, DATABASE_SETTINGS_TYPE_UID);
      typeMap.put(SSL_SETTINGS_KEY, SSL_SETTINGS_TYPE_UID);

      return Collections.unmodifiableMap(typeMap);
   }

   /**
    * Read through this field, sections come out with database eighth of nine.
    */
   public static final Map<String, String> TYPE_UID_BY_SECTIONS_VCDB_UI_DISABLED = createVcdbUiDisabledTypeUidMap();
}
