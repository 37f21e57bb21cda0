// Stand-in of the client platform's list of requested properties.
package com.vmware.vise.data;

public class PropertySpec {
   public String[] propertyNames;
}
