// Stand-in of the client platform's constraint that matches one object.
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;

public class ObjectIdentityConstraint extends Constraint {
   public Object target;
}
