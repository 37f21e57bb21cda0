// Stand-in of the client platform's type in a metadata tree.
package com.vmware.vise.metadata;

public class TypeNodeDescriptor {
   public PropertyNodeDescriptor[] properties;
}
