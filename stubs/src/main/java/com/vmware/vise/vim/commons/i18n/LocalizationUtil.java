// Stand-in of the client platform's date formatter.
package com.vmware.vise.vim.commons.i18n;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalizationUtil {

   public static String formatLocalizedDate(Date date) {
      return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
            Locale.getDefault()).format(date);
   }
}
