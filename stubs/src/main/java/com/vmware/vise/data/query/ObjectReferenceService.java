// Stand-in of the client platform's object reference service.
package com.vmware.vise.data.query;

public interface ObjectReferenceService {
   String getResourceObjectType(Object object);

   String getUid(Object object, boolean withServerGuid);
}
