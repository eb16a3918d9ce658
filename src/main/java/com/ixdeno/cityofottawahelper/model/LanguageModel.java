/*
 * Holds one language choice: its display value, which starts empty, and whether it is selected.
 */
package com.ixdeno.cityofottawahelper.model;

public class LanguageModel {
    String value = "";
    boolean is_selected;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
