// Stand-in of the client platform's authorization service.
package com.vmware.vise.vim.security;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface LegacyAuthorizationService {
   /** True when the current user holds every privilege on every object. */
   Boolean checkPrivileges(ManagedObjectReference[] objects, String[] privileges);
}
