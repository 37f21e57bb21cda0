// Stand-in of the client platform's query result.
package com.vmware.vise.data.query;

public class ResultSet {
   public ResultItem[] items = new ResultItem[0];
   public Exception error;
}
