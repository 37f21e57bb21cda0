// Stand-in of the client platform's query.
package com.vmware.vise.data.query;

public class QuerySpec {
   public ResourceSpec resourceSpec;
}
