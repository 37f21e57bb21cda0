// Stand-in of the platform's factory of the cis query service.
package com.vmware.cis.data.query.util;

import com.vmware.cis.data.api.QueryService;

public interface QueryServiceFactory {
   QueryService getQueryService();
}
