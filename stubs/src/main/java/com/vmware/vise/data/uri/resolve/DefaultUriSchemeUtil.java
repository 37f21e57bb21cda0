// Stand-in of the client platform's maker of object URIs.
package com.vmware.vise.data.uri.resolve;

import java.net.URI;

public class DefaultUriSchemeUtil {

   public static URI createUri(String type, String[] ids) {
      return URI.create("urn:" + type + ":" + String.join(":", ids));
   }
}
