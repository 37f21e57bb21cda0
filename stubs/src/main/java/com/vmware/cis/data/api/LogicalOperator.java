// Stand-in of the platform's cis query operator that joins predicates.
package com.vmware.cis.data.api;

public enum LogicalOperator {
   AND
}
