// Stand-in of the management server's host.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

public interface HostSystem extends ManagedEntity {
   /** The plug-in passes no future; the returned task tells the outcome. */
   ManagedObjectReference reconnect(ConnectSpec connectSpec, BlockingFuture<ManagedObjectReference> future);
}
