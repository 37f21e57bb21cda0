// Stand-in of the client platform's constraint on objects related to others.
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;

public class RelationalConstraint extends Constraint {
   public String relation;
   public Constraint constraintOnRelatedObject;
   public boolean hasInverseRelation;
   public String targetType;
}
