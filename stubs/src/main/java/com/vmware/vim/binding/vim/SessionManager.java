// Stand-in of the management server's session manager.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;

public interface SessionManager extends ManagedObject {
   UserSession[] getSessionList();

   UserSession getCurrentSession();

   String getMessage();

   void updateMessage(String message);

   void terminate(String[] sessionIds);
}
