// Stand-in of the management server's performance manager: the historical intervals.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;

public interface PerformanceManager extends ManagedObject {
   HistoricalInterval[] getHistoricalInterval();

   void updateHistoricalInterval(HistoricalInterval interval);
}
