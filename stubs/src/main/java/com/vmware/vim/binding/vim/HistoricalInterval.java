// Stand-in of a performance statistics interval; the key is its sampling period in seconds.
package com.vmware.vim.binding.vim;

public class HistoricalInterval {
   public int key;
   public String name;
   public int length;
   public int level;
   public boolean enabled;

   public int getKey() {
      return key;
   }

   public int getLevel() {
      return level;
   }
}
