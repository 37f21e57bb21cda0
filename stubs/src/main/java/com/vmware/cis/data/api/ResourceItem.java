// Stand-in of the platform's cis query result for one object.
package com.vmware.cis.data.api;

import java.util.Map;

public class ResourceItem {
   private final Object key;
   private final Map<String, Object> values;

   public ResourceItem(Object key, Map<String, Object> values) {
      this.key = key;
      this.values = values;
   }

   public Object getKey() {
      return key;
   }

   public Object get(String property) {
      return values.get(property);
   }
}
