// Stand-in of the client platform's description of a property.
package com.vmware.vise.metadata;

public class PropertyDescriptor {
   public String name;
   public String title;
   public String type;
   public boolean editable;
}
