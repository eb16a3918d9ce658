/*
 * Container for NotificationModel entries; the list begins empty, and setList_notification
 * replaces it with the given list, null included.
 */
package com.ixdeno.cityofottawahelper.model;

import java.util.ArrayList;
import java.util.List;

public class MainNotificationModel {
    List<NotificationModel> list_notification = new ArrayList<NotificationModel>();

    public List<NotificationModel> getList_notification() {
        return list_notification;
    }

    public void setList_notification(List<NotificationModel> list_notification) {
        this.list_notification = list_notification;
    }
}
