// Stand-in of the client platform's value of one property of one object.
package com.vmware.vise.data.query;

public class PropertyValue {
   public Object resourceObject;
   public String propertyName;
   public Object value;
}
