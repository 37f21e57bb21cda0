// Stand-in of the platform's cis query result.
package com.vmware.cis.data.api;

import java.util.List;

public class ResultSet {
   private final List<ResourceItem> items;

   public ResultSet(List<ResourceItem> items) {
      this.items = items;
   }

   public List<ResourceItem> getItems() {
      return items;
   }
}
