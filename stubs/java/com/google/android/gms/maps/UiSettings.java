// Stand-in for Google Maps' UiSettings (play-services-maps, not served by any registry):
// keeps the map's UI switches; the stand-in map draws no zoom controls.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
