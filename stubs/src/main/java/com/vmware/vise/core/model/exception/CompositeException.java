// Stand-in of the client platform's exception that gathers several faults, kept as suppressed.
package com.vmware.vise.core.model.exception;

import java.util.List;

public class CompositeException extends Exception {

   public CompositeException(List<Exception> exceptions) {
      super(exceptions.size() + " faults");
      exceptions.forEach(this::addSuppressed);
   }
}
