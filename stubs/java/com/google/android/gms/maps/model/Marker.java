// Stand-in for Google Maps' Marker (play-services-maps, not served by any registry):
// a pin on a GoogleMap, made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final MarkerOptions options;

    /** Made by GoogleMap.addMarker only. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** The icon, or null for the default (red, hue 0) pin. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        map.removeMarker(this);
    }

    /** Opens this marker's info window on its map, as tapping its row does. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
