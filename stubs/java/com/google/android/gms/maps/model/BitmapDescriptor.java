// Stand-in for Google Maps' BitmapDescriptor (play-services-maps, not served by any registry):
// a marker icon, kept as the hue of the default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Hue in degrees, 0 to 360. */
    public float getHue() {
        return hue;
    }
}
