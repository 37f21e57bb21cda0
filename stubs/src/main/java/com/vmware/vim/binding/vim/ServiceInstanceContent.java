// Stand-in of the management server's service content: the root folder and the managers.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ServiceInstanceContent {
   public AboutInfo about;
   public ManagedObjectReference rootFolder;
   public ManagedObjectReference sessionManager;
   public ManagedObjectReference diagnosticManager;
   public ManagedObjectReference setting;
   public ManagedObjectReference perfManager;
   public ManagedObjectReference cryptoManager;

   /**
    * Only three getters here; the real class has one per field.
    */
   public AboutInfo getAbout() {
      return about;
   }

   public ManagedObjectReference getRootFolder() {
      return rootFolder;
   }

   public ManagedObjectReference getDiagnosticManager() {
      return diagnosticManager;
   }
}
