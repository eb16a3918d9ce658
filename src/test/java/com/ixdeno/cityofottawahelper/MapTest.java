/*
 * Tests the facility map, the location prompts and the saving of the device installation. source
 * switches a provider on the shadow LocationManager and, when it is on, feeds it a fix at LAT/LNG.
 * openMap launches home, taps the menu row marked as maps, and builds MapActivity from the intent
 * that tap started. alert and press find a shown dialog by its message and click one of its
 * buttons, and started consumes the next intent the application started. Tests that need a
 * location call source before openMap, so the fix exists when the map asks for it.
 */
package com.ixdeno.cityofottawahelper;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.ixdeno.cityofottawahelper.model.LocationModel;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MapTest extends AppTestBase {

    /**
     * Every enabled source reports these coordinates; the copy test expects them joined as
     * "45.4208, -75.6901".
     */
    static final double LAT = 45.4208, LNG = -75.6901;

    static void source(String provider, boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(provider, on);
        Location l = new Location(provider);
        l.setLatitude(LAT);
        l.setLongitude(LNG);
        // Only an enabled provider is given a fix, so turning a source off leaves it without a
        // simulated location.
        if (on) shadowOf(lm).simulateLocation(l);
    }

    static void tapMapItem(HomeActivity h) {
        ListView lv = h.menuLeft.lv_menu;
        // Every row whose item isMaps is clicked, not only the first; the 50 ms idle afterwards
        // lets the delayed click handling start its screen.
        for (int i = 0; i < h.menuLeft.list_data.size(); i++) {
            if (h.menuLeft.list_data.get(i).isMaps()) lv.getAdapter().getView(i, null, lv).findViewById(R.id.lay_main).performClick();
        }
        idleFor(50);
    }

    static MapActivity start(Intent i) {
        return Robolectric.buildActivity(MapActivity.class, i).setup().get();
    }

    static MapActivity openMap() {
        HomeActivity h = launchAndLoad();
        tapMapItem(h);
        // The map is built from the intent home actually sent, so it gets the same extras a real
        // tap would pass.
        return start(shadowOf(h).getNextStartedActivity());
    }

    /** The last shown alert with this message, or null. */
    static AlertDialog alert(String message) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(android.R.id.message);
            // Dialogs without a message view, or of another type, are skipped; a later match
            // overwrites an earlier one.
            if (d instanceof AlertDialog && t != null && message.equals(t.getText().toString())) found = (AlertDialog) d;
        }
        return found;
    }

    static void press(String message, int which) {
        // When no alert matches, alert returns null and this line throws, which fails the calling
        // test.
        alert(message).getButton(which).performClick();
        // Idling runs the work the button click posted, such as starting the settings screen.
        idleFor(0);
    }

    static String started() {
        // Reads from the application shadow, so starts from any activity are seen; each call
        // consumes one intent, and a second call returns the next one or null.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getAction();
    }

    @Test
    public void mapShowsPinsCopiesLocationFollowsMyLocationOpensInfoLinksAndKeepsType() {
        source(GPS_PROVIDER, true);
        MapActivity m = openMap();
        GoogleMap map = m.mapFragment.getMap();
        // The places query is asynchronous, so the test polls until all three pins are on the map.
        waitFor(() -> map.getMarkers().size() == 3);
        Marker hall = map.getMarkers().get(0);
        assertEquals("Ottawa City Hall", hall.getTitle());
        assertEquals("Distance: 0.00 km\nTap to see More Info", hall.getSnippet());
        // The hue is compared with a 0.1 tolerance, while the second pin's 120 must match exactly.
        assertEquals(203.5f, hall.getIcon().getHue(), 0.1f);
        assertEquals(120f, map.getMarkers().get(1).getIcon().getHue(), 0f);
        assertEquals("Ottawa Public Library - Main Branch", map.getMarkers().get(2).getTitle());
        assertEquals(10f, map.getCameraZoom(), 0f);

        m.lay_copy.performClick();
        ClipboardManager cb = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds latitude, comma and space, then longitude, taken from the simulated fix.
        assertEquals(LAT + ", " + LNG, cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(m.getString(R.string.copied_your_location), ShadowToast.getTextOfLatestToast());

        View v = m.mapFragment.getView();
        // The fake map view exposes its marker, info window and my-location button by tag; the
        // marker is clicked first so its info window exists.
        v.findViewWithTag("map_marker_0").performClick();
        v.findViewWithTag("map_info_window").performClick();
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals("https://ottawa.ca/en/city-hall", web.getStringExtra("url"));
        // The from_map extra tells the web page it was opened from the map.
        assertEquals(true, web.getBooleanExtra("from_map", false));

        // My location adds a fourth pin titled "Current Location" and moves the camera onto it at
        // zoom 15.
        v.findViewWithTag("map_my_location").performClick();
        Marker me = map.getMarkers().get(3);
        assertEquals("Current Location", me.getTitle());
        assertEquals(me.getPosition(), map.getCameraTarget());
        assertEquals(15f, map.getCameraZoom(), 0f);

        m.iv_map_types.performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(R.id.satellite));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // A new MapActivity built from the same intent also shows satellite, so the chosen type
        // outlives the activity instance.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, start(m.getIntent()).mapFragment.getMap().getMapType());
    }

    @Test
    public void failedPlacesQueryHidesProgressAndSaysSo() {
        source(GPS_PROVIDER, true);
        // Failing the Location class makes the places query end in an error.
        backend.failClass("Location", 100, "unreachable");
        MapActivity m = openMap();
        waitFor(() -> m.lay_progress.getVisibility() == View.GONE);
        assertEquals(m.getString(R.string.places_not_loaded), ShadowToast.getTextOfLatestToast());
        // After the failure, the progress is hidden, the toast is shown and no pin is drawn.
        assertEquals(0, m.mapFragment.getMap().getMarkers().size());
    }

    @Test
    public void pushedLocationOpensMapWithOnlyItsPinGreenWhenColourIsUnparsable() {
        // Every Location row gets the colour "12345", which the map must still draw, with the hue
        // 120 checked below.
        for (JsonObject row : backend.objects("Location")) {
            row.addProperty("pinColor", "12345");
            backend.put("Location", row);
        }
        HomeActivity h = launchAndLoad();
        // Home caches the location list; the test waits until all four rows are stored before
        // using the first.
        waitFor(() -> AppSharedPreferences.getLocationList(h).getList_location().size() == 4);
        LocationModel hall = AppSharedPreferences.getLocationList(h).getList_location().get(0);
        // A launch with push_location_data shows an alert with that location's message, and its
        // positive button starts the map.
        HomeActivity h2 = launch(new Intent().putExtra("push_location_data", hall));
        press(hall.getMessage(), BUTTON_POSITIVE);
        List<Marker> pins = start(shadowOf(h2).getNextStartedActivity()).mapFragment.getMap().getMarkers();
        // Only the pushed location is pinned, not the whole list.
        assertEquals(1, pins.size());
        assertEquals("Ottawa City Hall", pins.get(0).getTitle());
        assertEquals(120f, pins.get(0).getIcon().getHue(), 0f);
    }

    @Test
    public void installationIsSavedWithDeviceAndSenderThenLocationWhenMapOpens() {
        // The id is read before any launch, so the search below matches this device's record.
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        source(GPS_PROVIDER, true);
        openMap();
        // Latitude is added to the installation only after the map opens, so the test polls until
        // the saved record has it.
        waitFor(() -> installation(id) != null && installation(id).has("latitude"));
        JsonObject o = installation(id);
        assertEquals(Build.MODEL, o.get("DeviceName").getAsString());
        assertEquals("YOUR_GCM_SENDER_ID", o.get("GCMSenderId").getAsString());
        assertEquals(LAT, o.get("latitude").getAsDouble(), 0);
        assertEquals(LNG, o.get("longitude").getAsDouble(), 0);
    }

    static JsonObject installation(String id) {
        for (JsonObject o : backend.objects("_Installation")) {
            // Linear search by installationId; null means the record has not reached the backend
            // yet.
            if (id.equals(o.get("installationId").getAsString())) return o;
        }
        return null;
    }

    @Test
    public void homeAsksForLocationWithNoSourceAllowOpensSettingsAndMapEntryShowsSettingsAlert() {
        // With GPS off and the network provider never enabled in this test, there is no source, so
        // home shows the tracking prompt.
        source(GPS_PROVIDER, false);
        HomeActivity h = launchAndLoad();
        press(h.getString(R.string.this_app_will_tracking_your_location), BUTTON_POSITIVE);
        assertEquals(ACTION_LOCATION_SOURCE_SETTINGS, started());
        tapMapItem(h);
        // Tapping the map row without a source shows the settings alert instead of starting the
        // map.
        press(h.getString(R.string.location_settings_alert), BUTTON_POSITIVE);
        assertEquals(ACTION_LOCATION_SOURCE_SETTINGS, started());
        // Exactly two settings intents were started and nothing else.
        assertNull(started());
    }

    @Test
    public void dontAllowIsRemembered() {
        source(GPS_PROVIDER, false);
        String ask = RuntimeEnvironment.getApplication().getString(R.string.this_app_will_tracking_your_location);
        launch(null);
        // The first prompt is kept so the second launch can be compared against it.
        AlertDialog a = alert(ask);
        press(ask, BUTTON_NEGATIVE);
        assertNull(started());
        launch(null);
        // Declining was remembered: the second launch shows no new prompt, so the latest matching
        // alert is still the first one.
        assertEquals(a, alert(ask));
    }

    @Test
    public void networkAloneIsASourceAndMyLocationWithoutSourceHidesCopyAndShowsSettings() {
        source(GPS_PROVIDER, false);
        // Network alone counts as a source, which makes the copy row visible.
        source(NETWORK_PROVIDER, true);
        MapActivity m = openMap();
        assertEquals(View.VISIBLE, m.lay_copy.getVisibility());
        // Turning the network off after the map opened makes the next my-location tap hide the
        // copy row and show the settings alert.
        source(NETWORK_PROVIDER, false);
        m.mapFragment.getView().findViewWithTag("map_my_location").performClick();
        assertEquals(View.GONE, m.lay_copy.getVisibility());
        press(m.getString(R.string.location_settings_alert), BUTTON_POSITIVE);
        assertEquals(ACTION_LOCATION_SOURCE_SETTINGS, started());
    }
}
