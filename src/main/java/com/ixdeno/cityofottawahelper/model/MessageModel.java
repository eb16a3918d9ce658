/*
 * Pairs a message text, which starts empty, with a dont_show_again flag that stays false until
 * setDont_show_again sets it.
 */
package com.ixdeno.cityofottawahelper.model;

public class MessageModel {
    String message = "";
    boolean dont_show_again;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isDont_show_again() {
        return dont_show_again;
    }

    public void setDont_show_again(boolean dont_show_again) {
        this.dont_show_again = dont_show_again;
    }
}
