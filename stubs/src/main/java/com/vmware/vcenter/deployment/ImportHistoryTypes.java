// Stand-in of the management server's import-history data.
package com.vmware.vcenter.deployment;

public class ImportHistoryTypes {

   public enum Status {
      PENDING, RUNNING, SUCCEEDED, FAILED, BLOCKED
   }

   public static class Info {
      public Status status;
      public Notifications result;

      public Status getStatus() {
         return status;
      }

      public Notifications getResult() {
         return result;
      }
   }
}
