// Stand-in of the management server's resource planning manager: the database size estimate.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;

public interface ResourcePlanningManager extends ManagedObject {
   DatabaseSizeEstimate estimateDatabaseSize(DatabaseSizeParam param);

   class DatabaseSizeParam {
      public PerfStatsDescription perfStatsDesc;
   }

   class PerfStatsDescription {
      public HistoricalInterval[] intervals;
   }

   class DatabaseSizeEstimate {
      public long size;
   }
}
