// Stand-in of the client platform's exception that gathers several faults.
package com.vmware.vise.core.model.exception;

import java.util.List;

public class CompositeException extends Exception {
   public final List<Exception> exceptions;

   public CompositeException(List<Exception> exceptions) {
      super(exceptions.size() + " faults");
      this.exceptions = exceptions;
   }
}
