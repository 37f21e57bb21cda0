/*
 * Computes a per-folder import status string for the Folder property lazyImportStatus. After
 * initialize registers it with the extension registry, each getProperties call asks the data
 * service for lazyImportData on the requested folders. That property is the
 * ImportHistoryTypes.Info supplied by LazyLoadingDataMigrationPropertyProvider. Each non-null
 * value becomes a "vcName:STATUS" string, with getLazyImportStatus refining BLOCKED and FAILED
 * from the first error id in the import result.
 */
package com.vmware.vsphere.client.folder;

import com.vmware.vcenter.deployment.ImportHistoryTypes;
import com.vmware.vcenter.deployment.Notifications;
import com.vmware.vim.binding.vim.Folder;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.PropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.VcServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LazyImportStatusPropertyProvider implements PropertyProviderAdapter {

   private final static Log _logger = LogFactory
         .getLog(LazyImportStatusPropertyProvider.class);

   private static final String LAZY_IMPORT_STATUS = "lazyImportStatus";

   private static final String PENDING = "PENDING";

   private static final String BLOCKED = "BLOCKED";

   private static final String FAILED = "FAILED";

   private static final String PAUSED = "PAUSED";

   private static final String CANCELLED = "CANCELLED";

   private final DataServiceExtensionRegistry _extensionRegistry;

   private DataService _dataService;

   /**
    * initialize must be called after construction; until then this adapter is not registered.
    */
   public LazyImportStatusPropertyProvider(DataServiceExtensionRegistry registry,
         DataService dataService) {
      _extensionRegistry = registry;
      _dataService = dataService;
   }

   public void initialize() {
      _extensionRegistry.registerDataAdapter(this, getProvidedTypeInfos());
   }

   /**
    * Declares a single type, Folder, with the one property this provider answers.
    */
   private TypeInfo[] getProvidedTypeInfos() {
      TypeInfo ti = new TypeInfo();
      ti.type = Folder.class.getSimpleName();
      ti.properties = new String[] { LAZY_IMPORT_STATUS };
      return new TypeInfo[] { ti };
   }

   @Override
   public ResultSet getProperties(PropertyRequestSpec propertyRequest) {
      Validate.notNull(propertyRequest);

      Object[] vcenterObjects = propertyRequest.objects;
      PropertySpec[] properties = propertyRequest.properties;
      // An empty or missing object or property list yields null rather than an empty ResultSet.
      if (vcenterObjects == null || vcenterObjects.length == 0
            || properties == null || properties.length == 0) {
         return null;
      }

      List<ResultItem> allResultItems = new ArrayList<>();
      Exception error = null;

      try {
         // One data-service query covers all requested objects at once.
         PropertyValue[] rawData = QueryUtil.getProperty(_dataService, vcenterObjects,
               "lazyImportData");
         for (PropertyValue rawStatus : rawData) {
            // A folder without import data, as on a server before 6.6, gets no status.
            if (rawStatus.value == null) {
               continue;
            }
            ManagedObjectReference moRef = (ManagedObjectReference) rawStatus.resourceObject;
            String vcName = VcServiceUtil.getServiceName(moRef.getServerGuid());
            ImportHistoryTypes.Info lazyImportJson = (ImportHistoryTypes.Info) rawStatus.value;
            String lazyImportstatus = lazyImportJson.getStatus().name();
            // PENDING is kept as it is; other statuses are refined only when the import result is
            // present.
            if (!PENDING.equals(lazyImportstatus)
                  && lazyImportJson.getResult() != null) {
               lazyImportstatus = getLazyImportStatus(lazyImportJson.getResult(),
                     lazyImportstatus);
            }

            PropertyValue calculatedValue = new PropertyValue();
            calculatedValue.resourceObject = moRef;
            calculatedValue.propertyName = LAZY_IMPORT_STATUS;
            // Example: service name vc1 with status FAILED gives vc1:FAILED.
            StringBuilder response = new StringBuilder(vcName);
            response.append(":").append(lazyImportstatus);
            calculatedValue.value = response.toString();

            ResultItem resultItem = new ResultItem();
            resultItem.resourceObject = moRef;
            resultItem.properties = new PropertyValue[] { calculatedValue };

            allResultItems.add(resultItem);
         }
      } catch (Exception dataServiceException) {
         _logger.error("Exception occured when trying to get the lazyImport status "
               + dataServiceException);
         error = dataServiceException;
      }

      // The ResultSet always carries the items collected so far; error stays null unless the query
      // or the loop threw.
      ResultSet result = new ResultSet();
      result.items = allResultItems.toArray(new ResultItem[0]);
      result.error = error;
      return result;
   }

   /**
    * Maps a raw status to its displayed form, and only BLOCKED and FAILED change. A non-null but
    * empty first error id turns them into PAUSED and CANCELLED; a missing or non-empty id keeps
    * them. Example: FAILED with a first error id of "" gives CANCELLED, while FAILED with no
    * errors stays FAILED.
    */
   public String getLazyImportStatus(Notifications result, String strStatus)
         throws Exception {

      String errorId = null;
      // check for error id

      try {
         // Only the first error in the list is consulted; a null first entry leaves errorId null.
         if (result.getErrors() != null && result.getErrors().size() > 0) {
            if (result.getErrors().get(0) != null) {
               errorId = result.getErrors().get(0).getId();
            }
         }

         if (BLOCKED.equals(strStatus) || FAILED.equals(strStatus)) {
            if (errorId != null && errorId.isEmpty()) {
               strStatus = BLOCKED.equals(strStatus) ? PAUSED : CANCELLED;
            } else {
               strStatus = BLOCKED.equals(strStatus) ? BLOCKED : FAILED;
            }
         }

         return strStatus;

      } catch (Exception ex) {
         _logger.error("Exception occured while computing the Lazy import status" + ex);
         return PENDING;
      }

   }

}
