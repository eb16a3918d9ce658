// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps, not served by any
// registry): makes default pins of a given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** A default pin of the given hue in degrees (0 red, 120 green, 240 blue). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
