// Stand-in of the client platform's binding of a property path segment to a parameter.
package com.vmware.vise.data.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PathParam {
   String value();
}
