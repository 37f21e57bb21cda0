/*
 * Supplies the Folder property lazyImportData by calling the vAPI ImportHistory service on each
 * requested vCenter. getProperties runs in two passes. First it starts an asynchronous get for
 * every usable reference, keyed by reference in a map; then it waits on each future and wraps its
 * ImportHistoryTypes.Info in a result item. Starting all calls before waiting lets the vCenters
 * answer in parallel. Failures in either pass become method faults collected into one
 * CompositeException, while successful items are still returned.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vapi.bindings.client.AsyncCallbackFuture;
import com.vmware.vcenter.deployment.ImportHistory;
import com.vmware.vcenter.deployment.ImportHistoryTypes;
import com.vmware.vim.binding.vim.Folder;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.exception.CompositeException;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.PropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.commons.VcServiceUtil;
import com.vmware.vise.vim.vapi.VapiConnectionManager;
import com.vmware.vise.vim.vapi.util.VapiUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LazyLoadingDataMigrationPropertyProvider
      implements PropertyProviderAdapter {

   private final static Log _logger = LogFactory
         .getLog(LazyLoadingDataMigrationPropertyProvider.class);

   private static final String LAZY_IMPORT_DATA = "lazyImportData";

   private final VapiConnectionManager _apiGwBasedConnectionManager;

   private final DataServiceExtensionRegistry _extensionRegistry;

   /**
    * initialize must be called to register this adapter for the Folder type.
    */
   public LazyLoadingDataMigrationPropertyProvider(
         VapiConnectionManager apiGwBasedConnectionManager,
         DataServiceExtensionRegistry registry) {
      _apiGwBasedConnectionManager = apiGwBasedConnectionManager;
      _extensionRegistry = registry;
   }

   public void initialize() {
      _extensionRegistry.registerDataAdapter(this, getProvidedTypeInfos());
   }

   private TypeInfo[] getProvidedTypeInfos() {
      TypeInfo ti = new TypeInfo();
      ti.type = Folder.class.getSimpleName();
      ti.properties = new String[] { LAZY_IMPORT_DATA };
      return new TypeInfo[] { ti };
   }

   @Override
   public ResultSet getProperties(PropertyRequestSpec propertyRequest) {

      // The start time feeds the duration logged at the end.
      Instant startTime = Instant.now();
      _logger.info(String.format("[getProperties] startedTime -- '%s'", startTime));

      Validate.notNull(propertyRequest);

      Object[] vcenterObjects = propertyRequest.objects;
      PropertySpec[] properties = propertyRequest.properties;
      // Empty or missing objects or properties give null, not an empty ResultSet.
      if (vcenterObjects == null || vcenterObjects.length == 0
            || properties == null || properties.length == 0) {
         return null;
      }

      ResultSet result = new ResultSet();
      ArrayList<ResultItem> allResultItems = new ArrayList<ResultItem>();
      ArrayList<Exception> faults = new ArrayList<Exception>();

      // Keyed by reference, so a repeated reference keeps only its last future and yields one
      // item. HashMap iteration order, not request order, sets the order of the items.
      Map<ManagedObjectReference, AsyncCallbackFuture<ImportHistoryTypes.Info>> futures =
            new HashMap<>(vcenterObjects.length);
      for (Object vcObject : vcenterObjects) {

         ManagedObjectReference moRef = (ManagedObjectReference) vcObject;

         // Null references and servers older than 6.6 are skipped silently: no item and no fault.
         if (moRef != null
               && VcServiceUtil.is66VcOrLaterByServerGuid(moRef.getServerGuid())) {
            try {

               // A fresh future and stub are made per server; the invocation config directs the
               // call to that server's GUID.
               AsyncCallbackFuture<ImportHistoryTypes.Info> f =
                     new AsyncCallbackFuture<ImportHistoryTypes.Info>();
               ImportHistory importHistory =
                     _apiGwBasedConnectionManager.createServiceStub(ImportHistory.class);

               importHistory.get(f, VapiUtil.newInvocationConfig(moRef.getServerGuid()));

               futures.put(moRef, f);
            } catch (Exception ex) {
               _logger.error(String.format(
                     "Connection to ImportHistory service for vcenter '%s' failed.",
                     moRef.getServerGuid()));
               faults.add(MixedUtil.getMethodFault(ex));
            }
         }
      }
      for (Map.Entry<ManagedObjectReference, AsyncCallbackFuture<ImportHistoryTypes.Info>> output : futures
            .entrySet()) {
         try {
            ResultItem resultItem = new ResultItem();
            resultItem.resourceObject = output.getKey();
            PropertyValue pv = new PropertyValue();
            pv.resourceObject = output.getKey();
            pv.propertyName = LAZY_IMPORT_DATA;
            // get blocks until that server's call completes; a failure inside the call surfaces as
            // ExecutionException below.
            pv.value = output.getValue().get();
            resultItem.properties = new PropertyValue[] { pv };
            allResultItems.add(resultItem);
         } catch (InterruptedException | ExecutionException e) {
            _logger.error("Exception is thrown while retrieving lazyImportData properties"
                  + e);
            faults.add(MixedUtil.getMethodFault(e));
         }
      }

      result.items = allResultItems.toArray(new ResultItem[0]);
      // The error is set only when at least one fault occurred; items are returned either way.
      if (faults.size() > 0) {
         result.error = new CompositeException(faults);
      }

      // The logged count is every requested object, including ones skipped above.
      _logger.info(String.format(
            "[getProperties] execution finished and timeTaken to get lazyImportData for '%s' vCenters is '%s'",
            vcenterObjects.length, Duration.between(startTime, Instant.now())));
      return result;
   }
}
