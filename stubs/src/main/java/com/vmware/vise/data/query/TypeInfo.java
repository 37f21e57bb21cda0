// Stand-in of the client platform's type and properties that an adapter serves.
package com.vmware.vise.data.query;

public class TypeInfo {
   public String type;
   public String[] properties;
}
