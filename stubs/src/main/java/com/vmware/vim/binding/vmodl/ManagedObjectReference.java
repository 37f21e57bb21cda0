// Stand-in of the management server API's object reference: type, value and the server's guid.
package com.vmware.vim.binding.vmodl;

import java.util.Objects;

public class ManagedObjectReference {
   private final String type;
   private final String value;
   private final String serverGuid;

   public ManagedObjectReference(String type, String value, String serverGuid) {
      this.type = type;
      this.value = value;
      this.serverGuid = serverGuid;
   }

   public String getType() {
      return type;
   }

   public String getValue() {
      return value;
   }

   public String getServerGuid() {
      return serverGuid;
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof ManagedObjectReference)) {
         return false;
      }
      ManagedObjectReference ref = (ManagedObjectReference) other;
      return Objects.equals(type, ref.type) && Objects.equals(value, ref.value)
            && Objects.equals(serverGuid, ref.serverGuid);
   }

   @Override
   public int hashCode() {
      return Objects.hash(type, value, serverGuid);
   }

   @Override
   public String toString() {
      return type + ":" + value + "@" + serverGuid;
   }
}
