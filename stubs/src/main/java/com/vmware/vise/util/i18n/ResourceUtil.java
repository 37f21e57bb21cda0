// Stand-in of the client platform's reader of resource bundles.
package com.vmware.vise.util.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceUtil {

   /** Answers null when the bundle or the key is missing. */
   public static String getString(String bundleName, String key, ClassLoader classLoader) {
      try {
         return ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), classLoader)
               .getString(key);
      } catch (MissingResourceException e) {
         return null;
      }
   }
}
