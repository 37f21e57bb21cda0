// Stand-in of the client platform's comparator of a property constraint.
package com.vmware.vise.data.query;

public enum Comparator {
   EQUALS
}
