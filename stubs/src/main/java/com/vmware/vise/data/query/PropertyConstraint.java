// Stand-in of the client platform's constraint on a property value.
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;

public class PropertyConstraint extends Constraint {
   public String targetType;
   public String propertyName;
   public Comparator comparator;
   public Object comparableValue;
}
