// Stand-in of the client platform's composite constraint.
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;

public class CompositeConstraint extends Constraint {
   public Constraint[] nestedConstraints;
   public Conjoiner conjoiner;
}
