// Stand-in of the management server's notifications of an import.
package com.vmware.vcenter.deployment;

import java.util.List;

public class Notifications {
   public List<Notification> errors;

   public List<Notification> getErrors() {
      return errors;
   }
}
