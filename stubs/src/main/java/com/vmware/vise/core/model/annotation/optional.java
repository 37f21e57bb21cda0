// Stand-in of the client platform's marker of an optional field.
package com.vmware.vise.core.model.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface optional {
}
