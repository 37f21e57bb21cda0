/*
 * String keys of server option values, grouped by topic with one constant per key.
 * VcServerSettingsInfo gathers these constants into per-section arrays, and the data builders look
 * option values up by these keys, matching them without regard to case. Each of the 35 constants
 * here appears in exactly one of those section arrays, so a new key shows up in a section only
 * once it is added to an array. A key left out of every array counts as an advanced setting
 * instead.
 */
package com.vmware.vsphere.client.folder;

/**
 * Only static constants live here, so the class is used without an instance.
 */
public final class VcServerSettings {

   // Runtime
   public static final String VC_UNIQUE_ID_KEY = "instance.id";
   /**
    * The managed IP and instance name sit in the runtime section next to the unique ID key.
    */
   public static final String VC_MANAGED_IP_KEY = "VirtualCenter.ManagedIP";
   public static final String VC_INSTANCE_NAME_KEY = "VirtualCenter.InstanceName";

   // Active directory
   public static final String AD_TIMEOUT_KEY = "ads.timeout";
   /**
    * The enabled flag and the fetch limit are separate options; the builders report both and apply
    * no link between them.
    */
   public static final String AD_QUERY_LIMIT_ENABLED_KEY = "ads.maxFetchEnabled";
   public static final String AD_QUERY_LIMIT_KEY = "ads.maxFetch";

   // Mail
   public static final String MAIL_SERVER_KEY = "mail.smtp.server";
   public static final String MAIL_SENDER_KEY = "mail.sender";

   // SNMP
   public static final String SNMP_RECEIVER_1_ENABLED = "snmp.receiver.1.enabled";
   public static final String SNMP_RECEIVER_2_ENABLED = "snmp.receiver.2.enabled";
   public static final String SNMP_RECEIVER_3_ENABLED = "snmp.receiver.3.enabled";
   public static final String SNMP_RECEIVER_4_ENABLED = "snmp.receiver.4.enabled";
   public static final String SNMP_RECEIVER_1_PORT = "snmp.receiver.1.port";
   public static final String SNMP_RECEIVER_2_PORT = "snmp.receiver.2.port";
   public static final String SNMP_RECEIVER_3_PORT = "snmp.receiver.3.port";
   public static final String SNMP_RECEIVER_4_PORT = "snmp.receiver.4.port";
   public static final String SNMP_RECEIVER_1_NAME = "snmp.receiver.1.name";
   public static final String SNMP_RECEIVER_2_NAME = "snmp.receiver.2.name";
   public static final String SNMP_RECEIVER_3_NAME = "snmp.receiver.3.name";
   public static final String SNMP_RECEIVER_4_NAME = "snmp.receiver.4.name";
   public static final String SNMP_RECEIVER_1_COMMUNITY = "snmp.receiver.1.community";
   public static final String SNMP_RECEIVER_2_COMMUNITY = "snmp.receiver.2.community";
   public static final String SNMP_RECEIVER_3_COMMUNITY = "snmp.receiver.3.community";
   public static final String SNMP_RECEIVER_4_COMMUNITY = "snmp.receiver.4.community";

   // Ports
   public static final String PORT_HTTP_KEY = "WebService.Ports.http";
   /**
    * Together with the HTTP key this forms the two-entry ports section.
    */
   public static final String PORT_HTTPS_KEY = "WebService.Ports.https";

   // Timeout
   public static final String TIMEOUT_NORMAL_KEY = "client.timeout.normal";
   public static final String TIMEOUT_LONG_KEY = "client.timeout.long";

   // Log details
   public static final String LOG_LEVEL_KEY = "log.level";

   // Database
   public static final String DB_MAX_CONNECTIONS_KEY = "VirtualCenter.MaxDBConnection";
   /**
    * Task and event retention each pair an enabled flag with a max age key, and the database
    * section lists each flag directly before its age.
    */
   public static final String DB_TASK_RETENTION_ENABLED_KEY = "task.maxAgeEnabled";
   public static final String DB_TASK_RETENTION_KEY = "task.maxAge";
   /**
    * These two event keys close the five-key database section.
    */
   public static final String DB_EVENT_RETENTION_ENABLED_KEY = "event.maxAgeEnabled";
   public static final String DB_EVENT_RETENTION_KEY = "event.maxAge";
   
   // SSL Settings
   public static final String VERIFY_SSL_CERTIFICATES_KEY = "client.VerifySSLCertificates";
}
