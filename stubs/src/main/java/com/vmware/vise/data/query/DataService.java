// Stand-in of the client platform's data service.
package com.vmware.vise.data.query;

public interface DataService {
   ResultSet getData(QuerySpec query);
}
