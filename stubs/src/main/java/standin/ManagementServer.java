// Stand-in of the management server, a server that commands other machines: one in-memory instance
// a server, no network. It keeps the inventory under the root folder group-d1 and the state of its
// managers; calls change that state and later reads show it, changes that the server runs as tasks
// return a task, and what the server would refuse is refused with a fault. The public fields and
// the add methods are the seed calls that give it input.
package standin;

import com.vmware.vcenter.deployment.ImportHistoryTypes;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.sca.configuration.Configuration;
import com.vmware.vim.binding.vim.AboutInfo;
import com.vmware.vim.binding.vim.Datacenter;
import com.vmware.vim.binding.vim.DiagnosticManager;
import com.vmware.vim.binding.vim.Folder;
import com.vmware.vim.binding.vim.HistoricalInterval;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.InternalServiceInstanceContent;
import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vim.PerformanceManager;
import com.vmware.vim.binding.vim.ResourcePlanningManager;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vim.alarm.AlarmState;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vim.binding.vim.option.OptionDef;
import com.vmware.vim.binding.vim.option.OptionManager;
import com.vmware.vim.binding.vim.option.OptionType;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vise.data.uri.resolve.DefaultUriSchemeUtil;
import com.vmware.vise.vim.commons.vcservice.ConnectionInfo;
import com.vmware.vise.vim.commons.vcservice.ServiceEndpointEx;
import com.vmware.vise.vim.commons.vcservice.VcService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;

public class ManagementServer implements VcService, ServiceInstance, SessionManager,
      DiagnosticManager, OptionManager, PerformanceManager, ResourcePlanningManager {

   private static final String ROOT_FOLDER = "group-d1";
   /** Bytes that the database keeps for one statistics sample of one object. */
   public static final long BYTES_PER_SAMPLE = 64;

   public final String guid;
   /** The registered name; null when the server has none. */
   public String name;
   public String url;
   public final AboutInfo about = new AboutInfo();
   public ServiceEndpointEx[] endpoints;
   public String connectionErrorCode = "noError";
   public boolean cloud;
   /** Privileges of the current user, and whether the user may use the authentication proxy. */
   public final Set<String> privileges = new HashSet<>();
   public boolean authenticationProxyAllowed;
   public String currentSessionKey;
   /** The most log lines that one browse call answers. */
   public int browseLineLimit = 1000;
   public ImportHistoryTypes.Info importHistory;
   public MethodFault importHistoryFault;
   public final List<com.vmware.vcenter.trusted_infrastructure.kms.ServicesTypes.Summary> kmsServices =
         new ArrayList<>();
   public final List<com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.Summary>
         attestationServices = new ArrayList<>();
   public final KeyManagement keyManagement;

   private final ServiceInstanceContent content = new ServiceInstanceContent();
   private final InternalServiceInstanceContent internalContent =
         new InternalServiceInstanceContent();
   private final Map<String, ManagedObject> objects = new LinkedHashMap<>();
   private final Map<URI, Map<String, Object>> serviceObjects = new HashMap<>();
   private final Map<String, TaskInfo> tasks = new HashMap<>();
   private final Map<String, UserSession> sessions = new LinkedHashMap<>();
   private final Map<String, LogDescriptor> logDescriptors = new LinkedHashMap<>();
   private final Map<String, String[]> logLines = new HashMap<>();
   private final Map<String, OptionValue> settings = new LinkedHashMap<>();
   private final Map<String, OptionDef> definitions = new LinkedHashMap<>();
   private TreeMap<Integer, HistoricalInterval> intervals = new TreeMap<>();
   private String message;
   private int nextId = 1;

   public ManagementServer(String guid, String name, String version) {
      this.guid = guid;
      this.name = name;
      this.url = "https://" + guid + "/sdk";
      about.version = version;
      about.osType = "linux-x64";
      content.about = about;
      content.rootFolder = new FolderEntity(null, "Datacenters", "Folder", "Datacenter").ref;
      content.sessionManager = register("SessionManager", this);
      content.diagnosticManager = register("DiagnosticManager", this);
      content.setting = register("OptionManager", this);
      content.perfManager = register("PerformanceManager", this);
      internalContent.resourcePlanningManager = register("ResourcePlanningManager", this);
      keyManagement = new KeyManagement(this);
      content.cryptoManager = register("CryptoManagerKmip", keyManagement);
   }

   // ---- Seed calls ----

   public ManagedObjectReference addDatacenter(String datacenterName) {
      return new DatacenterEntity(datacenterName).ref;
   }

   public ManagedObjectReference addFolder(ManagedObjectReference parent, String folderName) {
      return ((FolderEntity) getManagedObject(parent)).createFolder(folderName);
   }

   public ManagedObjectReference addHost(ManagedObjectReference folder, String hostName,
         String sslThumbprint) {
      Entity host = new HostEntity(folder, hostName);
      host.properties.put("summary.config.sslThumbprint", sslThumbprint);
      return host.ref;
   }

   public ManagedObjectReference addVm(ManagedObjectReference folder, String vmName) {
      return new VmEntity(folder, vmName).ref;
   }

   public void addAlarm(ManagedObjectReference folder, ManagedObjectReference entity,
         ManagedEntity.Status status, boolean acknowledged) {
      Map<String, Object> properties = ((Entity) getManagedObject(folder)).properties;
      AlarmState state = new AlarmState();
      state.entity = entity;
      state.overallStatus = status;
      state.acknowledged = acknowledged;
      List<AlarmState> states = new ArrayList<>(Arrays.asList((AlarmState[]) properties.get("triggeredAlarmState")));
      states.add(state);
      properties.put("triggeredAlarmState", states.toArray(new AlarmState[0]));
   }

   /** A service object of the server's component manager, named by service id and host. */
   public URI addCmService(String serviceId, String host, String status,
         Configuration[] configurations) {
      URI uri = DefaultUriSchemeUtil.createUri("cm:Service",
            new String[] { serviceId, Base64.encodeBase64URLSafeString(host.getBytes()) });
      Map<String, Object> properties = new HashMap<>();
      properties.put("status", status);
      properties.put("configurations", configurations);
      serviceObjects.put(uri, properties);
      return uri;
   }

   public void addSession(String key, String userName) {
      UserSession session = new UserSession();
      session.key = key;
      session.userName = userName;
      sessions.put(key, session);
   }

   public void addLog(String key, String fileName, String... lines) {
      LogDescriptor descriptor = new LogDescriptor();
      descriptor.key = key;
      descriptor.fileName = fileName;
      logDescriptors.put(key, descriptor);
      logLines.put(key, lines);
   }

   public void addSetting(String key, Object value) {
      OptionValue setting = new OptionValue();
      setting.key = key;
      setting.value = value;
      settings.put(key, setting);
   }

   /** The option type holds the default value, whose class is the type of the setting's values. */
   public void addDefinition(String key, String label, OptionType optionType) {
      OptionDef definition = new OptionDef();
      definition.key = key;
      definition.label = label;
      definition.optionType = optionType;
      definitions.put(key, definition);
   }

   public void addInterval(int samplingPeriod, String intervalName, int length, int level) {
      HistoricalInterval interval = new HistoricalInterval();
      interval.key = samplingPeriod;
      interval.name = intervalName;
      interval.length = length;
      interval.level = level;
      interval.enabled = true;
      intervals.put(samplingPeriod, interval);
   }

   // ---- What the client platform reads ----

   public ManagedObject getManagedObject(ManagedObjectReference ref) {
      return objects.get(ref.getValue());
   }

   public TaskInfo getTaskInfo(ManagedObjectReference task) {
      return tasks.get(task.getValue());
   }

   /** Whether the object is in this server's inventory or among its service objects. */
   public boolean holds(Object object) {
      return object instanceof URI ? serviceObjects.containsKey(object)
            : guid.equals(((ManagedObjectReference) object).getServerGuid())
                  && objects.containsKey(((ManagedObjectReference) object).getValue());
   }

   /** A property that the server itself keeps; the root folder's "host" lists all hosts. */
   public Object getProperty(Object object, String property) {
      if (object instanceof URI) {
         return serviceObjects.get(object).get(property);
      }
      if ("host".equals(property) && object.equals(content.rootFolder)) {
         return inventory("HostSystem").toArray(new ManagedObjectReference[0]);
      }
      ManagedObject managedObject = getManagedObject((ManagedObjectReference) object);
      return managedObject instanceof Entity ? ((Entity) managedObject).properties.get(property)
            : null;
   }

   public List<ManagedObjectReference> inventory(String type) {
      List<ManagedObjectReference> refs = new ArrayList<>();
      for (ManagedObject object : objects.values()) {
         if (object instanceof Entity && ((Entity) object).ref.getType().equals(type)) {
            refs.add(((Entity) object).ref);
         }
      }
      return refs;
   }

   // ---- VcService ----

   @Override
   public ServiceInstanceContent getServiceInstanceContent() {
      return content;
   }

   @Override
   public ServiceInstance getServiceInstance() {
      return this;
   }

   @Override
   public String getServiceUrl() {
      return url;
   }

   @Override
   public ServiceEndpointEx[] getServiceEndPoints() {
      return endpoints;
   }

   @Override
   public ConnectionInfo getConnectionInfo() {
      ConnectionInfo info = new ConnectionInfo();
      info.errorCode = connectionErrorCode;
      return info;
   }

   @Override
   public InternalServiceInstanceContent retrieveInternalContent() {
      return internalContent;
   }

   // ---- SessionManager ----

   @Override
   public UserSession[] getSessionList() {
      return sessions.values().toArray(new UserSession[0]);
   }

   @Override
   public UserSession getCurrentSession() {
      return sessions.get(currentSessionKey);
   }

   @Override
   public String getMessage() {
      return message;
   }

   @Override
   public void updateMessage(String message) {
      this.message = message;
   }

   @Override
   public void terminate(String[] sessionIds) {
      for (String sessionId : sessionIds) {
         if (!sessions.containsKey(sessionId)) {
            throw new MethodFault("No session with key " + sessionId);
         }
      }
      sessions.keySet().removeAll(Arrays.asList(sessionIds));
   }

   // ---- DiagnosticManager ----

   @Override
   public LogDescriptor[] queryDescriptions(ManagedObjectReference host) {
      // The host argument is ignored in this stub, so every seeded log is described for any host;
      // in the vSphere API it picks the host whose logs are described, the server itself when it
      // is null.
      return logDescriptors.values().toArray(new LogDescriptor[0]);
   }

   @Override
   public LogHeader browse(ManagedObjectReference host, String key, Integer start, Integer lines) {
      // The host argument is ignored here as well, so the same seeded lines are read whichever
      // host is named.
      String[] text = logLines.get(key);
      if (text == null) {
         throw new MethodFault("No log file with key " + key);
      }
      LogHeader header = new LogHeader();
      if (start > text.length) {
         header.lineStart = header.lineEnd = text.length;
         header.lineText = new String[0];
         return header;
      }
      int count = Math.min(lines == null ? browseLineLimit : Math.min(lines, browseLineLimit),
            text.length - start + 1);
      header.lineStart = start;
      header.lineEnd = start + count - 1;
      header.lineText = Arrays.copyOfRange(text, start - 1, start - 1 + count);
      return header;
   }

   @Override
   public ManagedObjectReference generateLogBundles(boolean includeDefault,
         ManagedObjectReference[] hosts, BlockingFuture<ManagedObjectReference> future) {
      List<String> bundles = new ArrayList<>();
      if (includeDefault) {
         bundles.add(url + "/bundles/" + guid + ".tgz");
      }
      for (ManagedObjectReference host : hosts == null ? new ManagedObjectReference[0] : hosts) {
         if (!(getManagedObject(host) instanceof HostSystem)) {
            throw new MethodFault("No host " + host.getValue());
         }
         bundles.add(url + "/bundles/" + host.getValue() + ".tgz");
      }
      // The task result here is an array of plain URL strings, where the vSphere API gives an
      // array of DiagnosticManagerBundleInfo records, each with the system and the URL of a
      // bundle; the future argument is never completed in this stub.
      return createTask("DiagnosticManager.generateLogBundles", bundles.toArray(new String[0]));
   }

   // ---- OptionManager ----

   @Override
   public OptionValue[] getSetting() {
      return settings.values().toArray(new OptionValue[0]);
   }

   /** Copies, so that a caller's change to a definition does not change the server's. */
   @Override
   public OptionDef[] getSupportedOption() {
      return definitions.values().stream().map(ManagementServer::copy).toArray(OptionDef[]::new);
   }

   /**
    * Sets every value or none, for a user with Global.Settings; a null value returns the setting
    * to its default.
    */
   @Override
   public void updateValues(OptionValue[] values) {
      if (!privileges.contains("Global.Settings")) {
         throw new NoPermission("Global.Settings");
      }
      for (OptionValue value : values) {
         OptionDef definition = definitions.get(value.key);
         if (definition == null) {
            throw new MethodFault("No setting with key " + value.key);
         }
         if (value.value != null
               && value.value.getClass() != definition.optionType.defaultValue.getClass()) {
            throw new MethodFault("The value of " + value.key + " is not of the setting's type");
         }
      }
      for (OptionValue value : values) {
         addSetting(value.key, value.value != null ? value.value
               : definitions.get(value.key).optionType.defaultValue);
      }
   }

   private static OptionDef copy(OptionDef definition) {
      OptionDef copy = new OptionDef();
      copy.key = definition.key;
      copy.label = definition.label;
      copy.summary = definition.summary;
      try {
         copy.optionType = definition.optionType.getClass().getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
      copy.optionType.defaultValue = definition.optionType.defaultValue;
      copy.optionType.valueIsReadonly = definition.optionType.valueIsReadonly;
      return copy;
   }

   // ---- PerformanceManager and ResourcePlanningManager ----

   @Override
   public HistoricalInterval[] getHistoricalInterval() {
      return intervals.values().toArray(new HistoricalInterval[0]);
   }

   /** Refuses a change after which a longer interval would have a higher level than a shorter. */
   @Override
   public void updateHistoricalInterval(HistoricalInterval interval) {
      if (!intervals.containsKey(interval.key)) {
         throw new MethodFault("No historical interval with key " + interval.key);
      }
      TreeMap<Integer, HistoricalInterval> changed = new TreeMap<>(intervals);
      changed.put(interval.key, interval);
      int shorterLevel = Integer.MAX_VALUE;
      for (HistoricalInterval longer : changed.values()) {
         if (longer.level > shorterLevel) {
            throw new MethodFault("Interval " + longer.key + " would have a higher level than a shorter one");
         }
         shorterLevel = longer.level;
      }
      intervals = changed;
   }

   /** Samples that each enabled interval keeps x its level x hosts and VMs x bytes a sample. */
   @Override
   public DatabaseSizeEstimate estimateDatabaseSize(DatabaseSizeParam param) {
      // The object count comes from this stub's own inventory, and the inventoryDesc counts of
      // hosts and VMs in the parameter are ignored, while the vSphere API bases its estimate on
      // those counts.
      long objectCount = inventory("HostSystem").size() + inventory("VirtualMachine").size();
      DatabaseSizeEstimate estimate = new DatabaseSizeEstimate();
      for (HistoricalInterval interval : param.perfStatsDesc.intervals) {
         if (interval.enabled) {
            estimate.size += (long) interval.length / interval.key * interval.level * objectCount
                  * BYTES_PER_SAMPLE;
         }
      }
      return estimate;
   }

   // ---- Tasks and objects ----

   ManagedObjectReference createTask(String operation, Object result) {
      return createTask(operation, result, null);
   }

   ManagedObjectReference createTask(String operation, Object result, MethodFault error) {
      // The task is finished when it is returned and TaskInfo.state is left unset in this stub,
      // while a real server reports the state as queued, running, success or error while the task
      // runs.
      TaskInfo info = new TaskInfo();
      info.name = operation;
      info.result = result;
      info.error = error;
      ManagedObjectReference task = new ManagedObjectReference("Task", "task-" + nextId++, guid);
      tasks.put(task.getValue(), info);
      return task;
   }

   private ManagedObjectReference register(String type, ManagedObject object) {
      objects.put(type, object);
      return new ManagedObjectReference(type, type, guid);
   }

   /** Removes the object and everything whose parent chain leads to it. */
   private void remove(ManagedObjectReference ref) {
      objects.remove(ref.getValue());
      for (ManagedObject object : new ArrayList<>(objects.values())) {
         if (object instanceof Entity && ref.equals(((Entity) object).properties.get("parent"))) {
            remove(((Entity) object).ref);
         }
      }
   }

   private class Entity implements ManagedEntity {
      final ManagedObjectReference ref;
      final Map<String, Object> properties = new HashMap<>();

      Entity(String type, String value, ManagedObjectReference parent, String entityName) {
         ref = new ManagedObjectReference(type, value, guid);
         properties.put("name", entityName);
         properties.put("parent", parent);
         objects.put(value, this);
      }
   }

   private class FolderEntity extends Entity implements Folder {
      final String[] childTypes;

      FolderEntity(ManagedObjectReference parent, String folderName, String... childTypes) {
         super("Folder", parent == null ? ROOT_FOLDER : "group-" + nextId++, parent, folderName);
         this.childTypes = childTypes;
         properties.put("triggeredAlarmState", new AlarmState[0]);
      }

      @Override
      public ManagedObjectReference createFolder(String folderName) {
         for (ManagedObject object : objects.values()) {
            if (object instanceof Entity && ref.equals(((Entity) object).properties.get("parent"))
                  && folderName.equals(((Entity) object).properties.get("name"))) {
               // A duplicate name fails with a plain MethodFault in this stub; the vSphere API
               // raises the more specific DuplicateName fault.
               throw new MethodFault("An object named " + folderName + " already exists");
            }
         }
         return new FolderEntity(ref, folderName, childTypes).ref;
      }

      @Override
      public TypeName[] getChildType() {
         return Arrays.stream(childTypes).map(TypeNameImpl::new).toArray(TypeName[]::new);
      }

      /** Removes the folder with all it holds; its VMs are deleted from disk. */
      @Override
      public ManagedObjectReference destroy() {
         remove(ref);
         return createTask("Folder.destroy", null);
      }

      /** Removes the folder with all it holds; its VMs are only unregistered. */
      @Override
      public ManagedObjectReference unregisterAndDestroy() {
         remove(ref);
         return createTask("Folder.unregisterAndDestroy", null);
      }
   }

   private class DatacenterEntity extends Entity implements Datacenter {
      final ManagedObjectReference vmFolder;
      final ManagedObjectReference hostFolder;
      final ManagedObjectReference networkFolder;
      final ManagedObjectReference datastoreFolder;

      DatacenterEntity(String datacenterName) {
         super("Datacenter", "datacenter-" + nextId++, content.rootFolder, datacenterName);
         vmFolder = new FolderEntity(ref, "vm", "Folder", "VirtualMachine", "VirtualApp").ref;
         hostFolder = new FolderEntity(ref, "host", "Folder", "ComputeResource").ref;
         networkFolder = new FolderEntity(ref, "network", "Folder", "Network").ref;
         datastoreFolder = new FolderEntity(ref, "datastore", "Folder", "Datastore").ref;
      }

      @Override
      public ManagedObjectReference getVmFolder() {
         return vmFolder;
      }

      @Override
      public ManagedObjectReference getHostFolder() {
         return hostFolder;
      }

      @Override
      public ManagedObjectReference getNetworkFolder() {
         return networkFolder;
      }

      @Override
      public ManagedObjectReference getDatastoreFolder() {
         return datastoreFolder;
      }
   }

   private class HostEntity extends Entity implements HostSystem {

      HostEntity(ManagedObjectReference folder, String hostName) {
         super("HostSystem", "host-" + nextId++, folder, hostName);
      }

      @Override
      public ManagedObjectReference reconnect(ConnectSpec connectSpec,
            BlockingFuture<ManagedObjectReference> future) {
         // The thumbprint is stored at once and no connection is made in this stub; a null
         // connectSpec, which the vSphere API takes as reusing the previous connection parameters,
         // fails here with a NullPointerException, and the future is never completed.
         properties.put("summary.config.sslThumbprint", connectSpec.sslThumbprint);
         return createTask("HostSystem.reconnect", null);
      }
   }

   private class VmEntity extends Entity implements VirtualMachine {

      VmEntity(ManagedObjectReference folder, String vmName) {
         super("VirtualMachine", "vm-" + nextId++, folder, vmName);
      }
   }
}
