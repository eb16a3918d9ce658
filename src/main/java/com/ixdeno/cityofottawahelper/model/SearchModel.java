/*
 * Holds one search result as four strings. Each starts empty, so a field that was never set reads
 * as "" and not null.
 */
package com.ixdeno.cityofottawahelper.model;

/**
 * One search result: the title, the link shown, the description and the address a tap opens.
 */
public class SearchModel {
    String title = "";
    String link = "";
    String description = "";
    /**
     * linkRedirect is set apart from link, so the address a tap opens can differ from the one
     * shown.
     */
    String linkRedirect = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkRedirect() {
        return linkRedirect;
    }

    public void setLinkRedirect(String linkRedirect) {
        this.linkRedirect = linkRedirect;
    }
}
