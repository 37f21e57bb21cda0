// Stand-in of the client platform's service that tells whether the current user may use the
// authentication proxy.
package com.vmware.vsphere.client.cm.util;

public interface CmAuthorizationService {
   Boolean isCurrentUserAuthorized();
}
