// Stand-in of the client platform's conjoiner of a composite constraint.
package com.vmware.vise.data.query;

public enum Conjoiner {
   AND, OR
}
