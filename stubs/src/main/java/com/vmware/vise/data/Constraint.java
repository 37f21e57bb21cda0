// Stand-in of the client platform's query constraint.
package com.vmware.vise.data;

public class Constraint {
}
