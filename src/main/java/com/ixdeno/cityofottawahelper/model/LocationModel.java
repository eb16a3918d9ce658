/*
 * Carries one place as plain fields with a getter and a setter each. Text fields start empty, so a
 * getter returns "" and not null for a field that was never set. The numbers start at 0. Because
 * the class is Serializable, every field travels together when the object is put in an extra.
 */
package com.ixdeno.cityofottawahelper.model;

import java.io.Serializable;

/**
 * A stored place. It travels as the "push_location_data" extra, so it is Serializable.
 */
public class LocationModel implements Serializable {
    String id = "";
    String title = "";
    String message = "";
    /**
     * Latitude, longitude and radius stay 0 until set, so an unfilled model sits at point 0,0 with
     * radius 0.
     */
    double latitude;
    double longitude;
    double radius;
    String link = "";
    /**
     * showMaps, showPush and showAlert are kept as text, not booleans, so any check on them has to
     * compare strings.
     */
    String showMaps = "";
    String showPush = "";
    String showAlert = "";
    String subtitle = "";
    /**
     * pinColor and color are set separately and may hold different values.
     */
    String pinColor = "";
    String color = "";
    /**
     * Seconds to wait before the location push.
     */
    long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getShowMaps() {
        return showMaps;
    }

    public void setShowMaps(String showMaps) {
        this.showMaps = showMaps;
    }

    public String getShowPush() {
        return showPush;
    }

    public void setShowPush(String showPush) {
        this.showPush = showPush;
    }

    public String getShowAlert() {
        return showAlert;
    }

    public void setShowAlert(String showAlert) {
        this.showAlert = showAlert;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPinColor() {
        return pinColor;
    }

    public void setPinColor(String pinColor) {
        this.pinColor = pinColor;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * The value is in seconds, as the field's comment says, so a Handler or Timer delay needs it
     * times 1000; for example, 5 becomes 5000 ms.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
