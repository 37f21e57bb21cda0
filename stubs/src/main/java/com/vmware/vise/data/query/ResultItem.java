// Stand-in of the client platform's properties of one object.
package com.vmware.vise.data.query;

public class ResultItem {
   public Object resourceObject;
   public PropertyValue[] properties;
}
