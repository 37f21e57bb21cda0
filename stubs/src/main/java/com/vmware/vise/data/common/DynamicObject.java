// Stand-in of the client platform's object of named values.
package com.vmware.vise.data.common;

public class DynamicObject {
   public String type;
   public NameValuePair[] properties;
}
