// Stand-in of the client platform's source of notifications, polled by the platform.
package com.vmware.vise.vim.commons.notifications;

import java.util.List;

public interface NotificationsDataProvider {
   List<NotificationData> getNotificationData();
}
