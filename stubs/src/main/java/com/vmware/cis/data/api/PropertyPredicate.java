// Stand-in of the platform's cis query predicate on one property.
package com.vmware.cis.data.api;

public class PropertyPredicate {
   public final String property;
   public final ComparisonOperator operator;
   public final Object comparableValue;

   public PropertyPredicate(String property, ComparisonOperator operator, Object comparableValue) {
      this.property = property;
      this.operator = operator;
      this.comparableValue = comparableValue;
   }

   public enum ComparisonOperator {
      EQUAL, IN
   }
}
