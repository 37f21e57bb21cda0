// Stand-in of the management server's diagnostic manager: log files and log bundles.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

public interface DiagnosticManager extends ManagedObject {

   LogDescriptor[] queryDescriptions(ManagedObjectReference host);

   /** Lines are counted from 1; a null count asks for as many as the server answers at once. */
   LogHeader browse(ManagedObjectReference host, String key, Integer start, Integer lines);

   /** The plug-in passes no future and reads the returned task. */
   ManagedObjectReference generateLogBundles(boolean includeDefault,
         ManagedObjectReference[] hosts, BlockingFuture<ManagedObjectReference> future);

   class LogDescriptor {
      public String key;
      public String fileName;
   }

   class LogHeader {
      public int lineStart;
      public int lineEnd;
      public String[] lineText;
   }
}
