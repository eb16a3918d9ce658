/*
 * Holds one menu entry as plain fields with accessors, and implements IDragEntity so the drag-drop
 * library can handle the rows. key is an int kept apart from the string object_id, and show is
 * text and not a boolean.
 */
package com.ixdeno.cityofottawahelper.model;

import cc.solart.dragdrop.IDragEntity;

/**
 * One menu row. Strings start as "" because the adapters read them without a null check. show
 * starts as "yes", so a tile made in code (the Personal theme's reset tile) is shown.
 */
public class MenuModel implements IDragEntity {
    /**
     * id can be written through setId, but this class has no getter for it.
     */
    int id;
    String object_id = "";
    int key;
    String title = "";
    String value = "";
    String show = "yes";
    /**
     * maps and search start false, so a tile made in code has neither flag until its setters are
     * called.
     */
    boolean maps;
    boolean search;
    String icon_url = "";
    /**
     * openSafari is text that starts empty, like the other strings, so a check on it compares
     * strings.
     */
    String openSafari = "";

    public void setId(int id) {
        this.id = id;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public boolean isMaps() {
        return maps;
    }

    public void setMaps(boolean maps) {
        this.maps = maps;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getOpenSafari() {
        return openSafari;
    }

    public void setOpenSafari(String openSafari) {
        this.openSafari = openSafari;
    }
}
