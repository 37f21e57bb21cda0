// Stand-in of the client platform's marker of a metadata provider method.
package com.vmware.vise.data.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ModelMetadata {
   String type();

   String property();
}
