// Stand-in of the client platform's helper that prints an object's public fields.
package com.vmware.vise.util;

import java.lang.reflect.Field;
import java.util.Arrays;

public class ObjectUtil {

   public static String prettyPrint(Object object) {
      StringBuilder text = new StringBuilder(object.getClass().getSimpleName()).append(" {");
      try {
         for (Field field : object.getClass().getFields()) {
            Object value = field.get(object);
            text.append(' ').append(field.getName()).append('=')
                  .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
         }
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
      return text.append(" }").toString();
   }
}
