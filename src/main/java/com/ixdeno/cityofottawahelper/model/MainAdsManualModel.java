/*
 * Serializable holder for a list of AdsManualModel entries; the list starts empty, not null, and
 * the setter swaps the reference.
 */
package com.ixdeno.cityofottawahelper.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainAdsManualModel implements Serializable {
    List<AdsManualModel> list_data = new ArrayList<AdsManualModel>();

    public List<AdsManualModel> getList_data() {
        return list_data;
    }

    public void setList_data(List<AdsManualModel> list_data) {
        this.list_data = list_data;
    }
}
