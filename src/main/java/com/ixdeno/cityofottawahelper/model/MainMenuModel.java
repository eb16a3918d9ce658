/*
 * Wraps a list of MenuModel entries that starts empty, not null; the setter replaces the list
 * reference.
 */
package com.ixdeno.cityofottawahelper.model;

import java.util.ArrayList;
import java.util.List;

public class MainMenuModel {
    List<MenuModel> list_menu = new ArrayList<MenuModel>();

    public List<MenuModel> getList_menu() {
        return list_menu;
    }

    public void setList_menu(List<MenuModel> list_menu) {
        this.list_menu = list_menu;
    }
}
