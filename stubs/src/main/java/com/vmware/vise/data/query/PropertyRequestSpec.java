// Stand-in of the client platform's request to a data adapter.
package com.vmware.vise.data.query;

import com.vmware.vise.data.PropertySpec;

public class PropertyRequestSpec {
   public Object[] objects;
   public PropertySpec[] properties;
}
