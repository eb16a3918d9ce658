/*
 * Holds the list of LocationModel entries; TrackingLocationService reads it from
 * AppSharedPreferences and returns early when the list is empty.
 */
package com.ixdeno.cityofottawahelper.model;

import java.util.ArrayList;
import java.util.List;

public class MainLocationModel {
    List<LocationModel> list_location = new ArrayList<LocationModel>();

    public List<LocationModel> getList_location() {
        return list_location;
    }

    public void setList_location(List<LocationModel> list_location) {
        this.list_location = list_location;
    }
}
