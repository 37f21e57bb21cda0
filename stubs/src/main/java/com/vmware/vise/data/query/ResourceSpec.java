// Stand-in of the client platform's description of the queried objects and properties.
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;

public class ResourceSpec {
   public Constraint constraint;
   public PropertySpec[] propertySpecs = new PropertySpec[0];
}
