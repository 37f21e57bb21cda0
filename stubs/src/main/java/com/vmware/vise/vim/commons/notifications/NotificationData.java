// Stand-in of the client platform's notification.
package com.vmware.vise.vim.commons.notifications;

public class NotificationData {
   public String type;
   public Object notification;
}
