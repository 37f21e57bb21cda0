// Stand-in of the client platform that hosts the plug-in: one client with one session, connected
// to management server stand-ins in linked groups. start() creates the platform services, loads
// the plug-in's META-INF/spring/bundle-context.xml as a child of a context that holds them by name,
// and hands the plug-in's property provider beans to the data service. This one object serves all
// the platform services that the plug-in is given.
package standin;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.query.util.QueryServiceFactory;
import com.vmware.vapi.bindings.client.AsyncCallbackFuture;
import com.vmware.vapi.bindings.client.InvocationConfig;
import com.vmware.vcenter.deployment.ImportHistory;
import com.vmware.vcenter.deployment.ImportHistoryTypes;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.ObjectReferenceService;
import com.vmware.vise.data.query.PropertyConstraint;
import com.vmware.vise.data.query.PropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;
import com.vmware.vise.data.query.internal.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryExecutor;
import com.vmware.vise.util.feature.FeatureStateService;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vise.vim.security.LegacyAuthorizationService;
import com.vmware.vise.vim.tasks.TaskMonitor;
import com.vmware.vise.vim.vapi.VapiConnectionManager;
import com.vmware.vsphere.client.cm.util.CmAuthorizationService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class ClientPlatform implements DataService, DataServiceExtensionRegistry,
      ObjectReferenceService, QueryServiceFactory, QueryService, QueryExecutor,
      LegacyAuthorizationService, FeatureStateService, TaskMonitor, VapiConnectionManager,
      CmAuthorizationService, ImportHistory, com.vmware.vcenter.trusted_infrastructure.kms.Services,
      com.vmware.vcenter.trusted_infrastructure.attestation.Services {

   public static final String CLIENT_ID = "client-1";
   private static final String PLUGIN_CONTEXT = "META-INF/spring/bundle-context.xml";
   /** The names under which the plug-in's wiring finds the platform services. */
   private static final String[] SERVICE_NAMES = { "dataService", "dataServiceExtensionRegistry",
         "objectReferenceService", "queryServiceFactory", "queryExecutor", "authorizationService",
         "featureStateService", "taskMonitor", "apiGwBasedConnectionManager",
         "cmAuthorizationService", "kmsServices", "attestationServices" };

   private static ClientPlatform current;

   public final LinkedVcGroupRegistry linkedVcGroupRegistry;
   /** Data adapters by "type/property", as they registered themselves. */
   public final Map<String, PropertyProviderAdapter> dataAdapters = new LinkedHashMap<>();
   public ConfigurableApplicationContext pluginContext;
   private final List<ManagementServer> servers = new ArrayList<>();
   private final List<PropertyProviderBean> propertyProviders = new ArrayList<>();

   private ClientPlatform(ManagementServer[][] linkedGroups) {
      LinkedVcGroup[] groups = new LinkedVcGroup[linkedGroups.length];
      for (int i = 0; i < linkedGroups.length; i++) {
         Map<String, VcService> group = new LinkedHashMap<>();
         for (ManagementServer server : linkedGroups[i]) {
            group.put(server.guid, server);
            servers.add(server);
         }
         groups[i] = new LinkedVcGroup(group);
      }
      linkedVcGroupRegistry = new LinkedVcGroupRegistry(groups);
   }

   public static ClientPlatform current() {
      return current;
   }

   /** Connects the client to the servers, each array one linked group, and loads the plug-in. */
   public static ClientPlatform start(ManagementServer[]... linkedGroups) {
      ClientPlatform platform = new ClientPlatform(linkedGroups);
      current = platform;
      GenericApplicationContext services = new GenericApplicationContext();
      for (String name : SERVICE_NAMES) {
         services.getBeanFactory().registerSingleton(name, platform);
      }
      services.refresh();
      platform.pluginContext = new ClassPathXmlApplicationContext(new String[] { PLUGIN_CONTEXT },
            services);
      platform.propertyProviders.addAll(
            platform.pluginContext.getBeansOfType(PropertyProviderBean.class).values());
      return platform;
   }

   public <T> T getProvider(Class<T> providerClass) {
      return pluginContext.getBean(providerClass);
   }

   // ---- Property resolution, shared by the data service, query executor and cis query service ----

   /**
    * A data adapter registered for the object's type and property; else a property provider bean
    * method get<Property>(ManagedObjectReference) whose @type lists the type; else the server's own
    * property of the object. A bean's empty answer (null or "") gives way only to a value the server
    * holds for that property; where it holds none, the bean's answer stands.
    */
   private Object resolve(Object object, String property) throws Exception {
      String objectType = getResourceObjectType(object);
      PropertyProviderAdapter adapter = dataAdapters.get(objectType + "/" + property);
      if (adapter != null) {
         ResultSet result = adapter.getProperties(createRequest(object, property));
         for (ResultItem item : result.items) {
            for (PropertyValue value : item.properties) {
               if (property.equals(value.propertyName)) {
                  return value.value;
               }
            }
         }
         if (result.error != null) {
            throw result.error;
         }
         return null;
      }
      String getter = "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
      Object emptyAnswer = null;
      for (PropertyProviderBean bean : propertyProviders) {
         Method method = findMethod(bean.getClass(), getter);
         type types = method == null ? null : method.getAnnotation(type.class);
         if (types != null && Arrays.asList(types.value().split(",")).contains(objectType)) {
            Object value;
            try {
               value = method.invoke(bean, object);
            } catch (InvocationTargetException e) {
               throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
            if (value != null && !"".equals(value)) {
               return value;
            }
            emptyAnswer = emptyAnswer == null ? value : emptyAnswer;
         }
      }
      ManagementServer server = getServer(object);
      Object serverValue = server == null ? null : server.getProperty(object, property);
      return serverValue != null ? serverValue : emptyAnswer;
   }

   private static Method findMethod(Class<?> beanClass, String name) {
      try {
         return beanClass.getMethod(name, ManagedObjectReference.class);
      } catch (NoSuchMethodException e) {
         return null;
      }
   }

   private static PropertyRequestSpec createRequest(Object object, String property) {
      PropertySpec propertySpec = new PropertySpec();
      propertySpec.propertyNames = new String[] { property };
      PropertyRequestSpec request = new PropertyRequestSpec();
      request.objects = new Object[] { object };
      request.properties = new PropertySpec[] { propertySpec };
      return request;
   }

   private List<PropertyValue> getValues(Object object, String[] properties) throws Exception {
      List<PropertyValue> values = new ArrayList<>();
      for (String property : properties) {
         PropertyValue value = new PropertyValue();
         value.resourceObject = object;
         value.propertyName = property;
         value.value = resolve(object, property);
         values.add(value);
      }
      return values;
   }

   /** The connected server that holds the object, or null. */
   private ManagementServer getServer(Object object) {
      for (ManagementServer server : servers) {
         if (server.holds(object) && VimSessionUtil.getService(server.guid) != null) {
            return server;
         }
      }
      return null;
   }

   private static ManagementServer getConnectedServer(String serverGuid) {
      VcService service = VimSessionUtil.getService(serverGuid);
      if (service == null) {
         throw new MethodFault("The server " + serverGuid + " is not connected");
      }
      return (ManagementServer) service;
   }

   private List<Object> getInventory(String objectType) {
      List<Object> inventory = new ArrayList<>();
      for (ManagementServer server : servers) {
         if (VimSessionUtil.getService(server.guid) != null) {
            inventory.addAll(server.inventory(objectType));
         }
      }
      return inventory;
   }

   // ---- DataService and its extension registry ----

   @Override
   public ResultSet getData(QuerySpec query) {
      ResultSet result = new ResultSet();
      try {
         List<ResultItem> items = new ArrayList<>();
         for (Object object : match(query.resourceSpec.constraint)) {
            List<PropertyValue> values = new ArrayList<>();
            for (PropertySpec propertySpec : query.resourceSpec.propertySpecs) {
               values.addAll(getValues(object, propertySpec.propertyNames));
            }
            ResultItem item = new ResultItem();
            item.resourceObject = object;
            item.properties = values.toArray(new PropertyValue[0]);
            items.add(item);
         }
         result.items = items.toArray(new ResultItem[0]);
      } catch (Exception e) {
         result.error = e;
      }
      return result;
   }

   /**
    * Identity; relational: the objects of the target type that the relation property of the
    * matched objects lists; property EQUALS, where "NULL" matches an unset property; AND / OR.
    */
   private Collection<Object> match(Constraint constraint) throws Exception {
      Set<Object> matched = new LinkedHashSet<>();
      if (constraint instanceof ObjectIdentityConstraint) {
         Object target = ((ObjectIdentityConstraint) constraint).target;
         if (getServer(target) != null) {
            matched.add(target);
         }
      } else if (constraint instanceof RelationalConstraint) {
         RelationalConstraint relational = (RelationalConstraint) constraint;
         for (Object object : match(relational.constraintOnRelatedObject)) {
            for (Object related : (Object[]) resolve(object, relational.relation)) {
               if (relational.targetType.equals(getResourceObjectType(related))) {
                  matched.add(related);
               }
            }
         }
      } else if (constraint instanceof PropertyConstraint) {
         PropertyConstraint propertyConstraint = (PropertyConstraint) constraint;
         for (Object object : getInventory(propertyConstraint.targetType)) {
            Object value = resolve(object, propertyConstraint.propertyName);
            // The shown code never looks at a comparator, so a property constraint always matches
            // by equality. The platform's data service also honours other comparators, such as
            // NOT_EQUALS.
            if (value == null ? "NULL".equals(propertyConstraint.comparableValue)
                  : value.equals(propertyConstraint.comparableValue)) {
               matched.add(object);
            }
         }
      } else {
         CompositeConstraint composite = (CompositeConstraint) constraint;
         for (int i = 0; i < composite.nestedConstraints.length; i++) {
            Collection<Object> nested = match(composite.nestedConstraints[i]);
            if (i == 0 || composite.conjoiner == Conjoiner.OR) {
               matched.addAll(nested);
            } else {
               matched.retainAll(nested);
            }
         }
      }
      return matched;
   }

   @Override
   public void registerDataAdapter(PropertyProviderAdapter adapter, TypeInfo[] typeInfos) {
      for (TypeInfo typeInfo : typeInfos) {
         for (String property : typeInfo.properties) {
            dataAdapters.put(typeInfo.type + "/" + property, adapter);
         }
      }
   }

   // ---- QueryExecutor ----

   @Override
   public PropertyValue[] getProperties(Object[] objects, String[] properties) throws Exception {
      List<PropertyValue> values = new ArrayList<>();
      for (Object object : objects) {
         values.addAll(getValues(object, properties));
      }
      return values.toArray(new PropertyValue[0]);
   }

   // ---- cis QueryService and its factory ----

   @Override
   public QueryService getQueryService() {
      return this;
   }

   /** Objects of the models over the inventory; the predicates compare @modelKey, the object. */
   @Override
   public com.vmware.cis.data.api.ResultSet fetch(String[] properties, String[] models,
         List<PropertyPredicate> filter) {
      List<ResourceItem> items = new ArrayList<>();
      try {
         for (String model : models) {
            for (Object object : getInventory(model)) {
               // Only EQUAL and a membership test on a collection value are modelled here. Any
               // other operator is treated as membership, and a value that is not a Collection
               // throws ClassCastException, which the catch below turns into a MethodFault. The
               // cis query service also offers operators such as NOT_EQUAL and LIKE.
               if (filter.stream().allMatch(predicate -> predicate.operator
                     == PropertyPredicate.ComparisonOperator.EQUAL
                           ? object.equals(predicate.comparableValue)
                           : ((Collection<?>) predicate.comparableValue).contains(object))) {
                  Map<String, Object> values = new HashMap<>();
                  for (String property : properties) {
                     values.put(property, resolve(object, property));
                  }
                  items.add(new ResourceItem(object, values));
               }
            }
         }
      } catch (Exception e) {
         throw MixedUtil.getMethodFault(e);
      }
      return new com.vmware.cis.data.api.ResultSet(items);
   }

   // ---- ObjectReferenceService ----

   @Override
   public String getResourceObjectType(Object object) {
      return object instanceof ManagedObjectReference ? ((ManagedObjectReference) object).getType()
            : null;
   }

   @Override
   public String getUid(Object object, boolean withServerGuid) {
      ManagedObjectReference ref = (ManagedObjectReference) object;
      return "urn:vmomi:" + ref.getType() + ":" + ref.getValue()
            + (withServerGuid ? ":" + ref.getServerGuid() : "");
   }

   // ---- Authorization ----

   @Override
   public Boolean checkPrivileges(ManagedObjectReference[] objects, String[] privileges) {
      for (ManagedObjectReference object : objects) {
         ManagementServer server = getServer(object);
         // Privileges come from one set per server, so every object on a server gets the same
         // answer, and an object whose server is not connected fails the check. The platform's
         // authorization service checks the user's privileges on each object.
         if (server == null || !server.privileges.containsAll(Arrays.asList(privileges))) {
            return false;
         }
      }
      return true;
   }

   @Override
   public Boolean isCurrentUserAuthorized() {
      return servers.stream().anyMatch(server -> VimSessionUtil.getService(server.guid) != null
            && server.authenticationProxyAllowed);
   }

   // ---- Tasks ----

   @Override
   public TaskInfo monitorTask(ManagedObjectReference task) {
      return getConnectedServer(task.getServerGuid()).getTaskInfo(task);
   }

   // ---- API gateway: the import-history and trusted-infrastructure services ----

   @Override
   public <T> T createServiceStub(Class<T> serviceType) {
      // This stub hands back the platform itself, cast to the requested type, so only the service
      // interfaces this class implements can be asked for; any other type throws
      // ClassCastException. The platform's connection manager instead builds a client stub whose
      // calls go to the API gateway.
      return serviceType.cast(this);
   }

   @Override
   public void get(AsyncCallbackFuture<ImportHistoryTypes.Info> future, InvocationConfig config) {
      try {
         ManagementServer server = getConnectedServer(config.serverGuid);
         if (server.importHistoryFault != null) {
            throw server.importHistoryFault;
         }
         future.complete(server.importHistory);
      } catch (MethodFault fault) {
         future.completeExceptionally(fault);
      }
   }

   @Override
   public List<com.vmware.vcenter.trusted_infrastructure.kms.ServicesTypes.Summary> list(
         com.vmware.vcenter.trusted_infrastructure.kms.ServicesTypes.FilterSpec filter,
         InvocationConfig config) {
      // The filter spec is ignored, so every KMS service summary the server holds is returned. The
      // gateway's list applies the filter.
      return getConnectedServer(config.serverGuid).kmsServices;
   }

   @Override
   public List<com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.Summary> list(
         com.vmware.vcenter.trusted_infrastructure.attestation.ServicesTypes.FilterSpec filter,
         InvocationConfig config) {
      // The filter spec is ignored here too: all of the server's attestation service summaries are
      // returned, unfiltered.
      return getConnectedServer(config.serverGuid).attestationServices;
   }
}
