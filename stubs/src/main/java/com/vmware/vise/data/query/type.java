// Stand-in of the client platform's marker of the object types a provider method serves.
package com.vmware.vise.data.query;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface type {
   /** Comma-separated type names. */
   String value();
}
