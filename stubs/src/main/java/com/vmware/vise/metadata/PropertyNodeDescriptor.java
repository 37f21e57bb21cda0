// Stand-in of the client platform's property in a metadata tree.
package com.vmware.vise.metadata;

public class PropertyNodeDescriptor extends PropertyDescriptor {
   public String valueTypeName;
   public TypeNodeDescriptor valueType;

   public PropertyNodeDescriptor() {
   }

   public PropertyNodeDescriptor(PropertyDescriptor descriptor) {
      name = descriptor.name;
      title = descriptor.title;
      type = descriptor.type;
      editable = descriptor.editable;
   }
}
