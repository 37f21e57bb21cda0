// Stand-in of the client platform's registry of data adapters.
package com.vmware.vise.data.query;

public interface DataServiceExtensionRegistry {
   void registerDataAdapter(PropertyProviderAdapter adapter, TypeInfo[] typeInfos);
}
