// Stand-in of the client platform's query executor.
package com.vmware.vise.data.query.util;

import com.vmware.vise.data.query.PropertyValue;

public interface QueryExecutor {
   PropertyValue[] getProperties(Object[] objects, String[] properties) throws Exception;
}
