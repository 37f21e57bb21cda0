// Stand-in of the client platform's data adapter.
package com.vmware.vise.data.query;

public interface PropertyProviderAdapter {
   ResultSet getProperties(PropertyRequestSpec propertyRequest);
}
