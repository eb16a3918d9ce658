package com.ixdeno.cityofottawahelper.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.ixdeno.cityofottawahelper.R;

/**
 * Reads the device's latest known location from GPS or the network. It asks for no updates, so
 * it needs no Looper and the tracking service may call it from its Timer thread.
 */
public class LocationDetector {

    Context context;
    LocationManager locationManager;
    boolean canGetLocation = false;
    double latitude = 0;
    double longitude = 0;

    public LocationDetector(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * canGetLocation becomes true when GPS or the network is enabled. The coordinates change only
     * when one of them has a last known fix, GPS first.
     */
    public Location getLocation() {
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = isGPSEnabled || isNetworkEnabled;

        Location location = null;
        if (isGPSEnabled) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && isNetworkEnabled) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks whether to open the location settings.
     */
    public void showSettingsAlert() {
        Utils.showAlert(context, context.getString(R.string.location_settings),
                context.getString(R.string.location_settings_alert), R.string.settings,
                android.R.string.cancel, new AlertPopupListener() {

                    @Override
                    public void positiveButtonClick() {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                    @Override
                    public void nagativeButtonClick() {
                    }
                });
    }
}
