// Stand-in of the client platform's named value.
package com.vmware.vise.data.common;

public class NameValuePair {
   public String name;
   public Object value;

   public NameValuePair(String name, Object value) {
      this.name = name;
      this.value = value;
   }
}
