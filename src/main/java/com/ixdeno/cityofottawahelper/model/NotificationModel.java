/*
 * Holds one notification entry: id, description, time and link as strings that start empty, plus
 * is_read. Because it is Serializable, the whole object can go into an Intent extra.
 */
package com.ixdeno.cityofottawahelper.model;

import java.io.Serializable;

public class NotificationModel implements Serializable {
    String id = "";
    String description = "";
    /**
     * time is plain text, kept in whatever format the setter receives.
     */
    String time = "";
    String link = "";
    /**
     * is_read starts false, so a new model counts as unread until setIs_read(true) is called.
     */
    boolean is_read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }
}
