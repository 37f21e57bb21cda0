// Stand-in of one notification of an import: its id and message.
package com.vmware.vcenter.deployment;

public class Notification {
   public String id;
   public String message;

   public String getId() {
      return id;
   }
}
