// Stand-in of the client platform's result of a mutation.
package com.vmware.vise.core.model.mutation;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class OperationResult {
   public Object entity;
   public Object result;
   public ManagedObjectReference task;
   public Exception error;
}
