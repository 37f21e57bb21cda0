// Stand-in of the client platform's session helper. One client with one session; no servlet
// container runs, so there is no HTTP session object and every session belongs to that client.
package com.vmware.vise.util.session;

import javax.servlet.http.HttpSession;

import standin.ClientPlatform;

public class SessionUtil {

   public static HttpSession getHttpSession() {
      return null;
   }

   public static String getClientId(HttpSession session) {
      return ClientPlatform.CLIENT_ID;
   }
}
