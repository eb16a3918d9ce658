// Stand-in for Google Maps' MapFragment (play-services-maps, not served by any registry): a plain
// android.app.Fragment whose view lists the map's markers instead of drawing tiles.
// View tags: "map_header" (map type and camera), "map_my_location" (the my-location button,
// shown while my-location is enabled), "map_marker_<i>" (row of the i-th added marker; tapping it
// opens its info window) and "map_info_window" (the open info window, under its marker's row;
// tapping it calls the OnInfoWindowClickListener).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MapFragment extends Fragment {

    private GoogleMap map;
    private TextView header;
    private Button myLocationButton;
    private LinearLayout markerList;
    /** The info window view is made once per opening and kept across redraws. */
    private Marker infoWindowMarker;
    private View infoWindow;

    public MapFragment() {
    }

    /** The map, made on first use so it is there before the view is. */
    public GoogleMap getMap() {
        // Unlike this stub, the Maps library's getMap gives null until the fragment's view is
        // ready.
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));

        header = new TextView(context);
        header.setTag("map_header");
        root.addView(header);

        myLocationButton = new Button(context);
        myLocationButton.setTag("map_my_location");
        myLocationButton.setText("My location");
        myLocationButton.setOnClickListener(v -> getMap().clickMyLocationButton());
        root.addView(myLocationButton);

        ScrollView scroll = new ScrollView(context);
        markerList = new LinearLayout(context);
        markerList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(markerList);
        root.addView(scroll);

        getMap().onChange = this::refresh;
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        getMap().onChange = null;
        header = null;
        myLocationButton = null;
        markerList = null;
        infoWindowMarker = null;
        infoWindow = null;
        super.onDestroyView();
    }

    private void refresh() {
        if (markerList == null) {
            return;
        }
        Context context = markerList.getContext();
        header.setText("Map: " + typeName(map.getMapType()) + "  centre " + map.getCameraTarget()
                + "  zoom " + map.getCameraZoom());
        myLocationButton.setVisibility(map.isMyLocationEnabled() ? View.VISIBLE : View.GONE);

        markerList.removeAllViews();
        List<Marker> markers = map.getMarkers();
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            markerList.addView(makeRow(context, marker, i));
            if (marker == map.infoWindowMarker) {
                if (infoWindowMarker != marker) {
                    infoWindowMarker = marker;
                    infoWindow = makeInfoWindow(context, marker);
                }
                markerList.addView(infoWindow);
            }
        }
    }

    private View makeRow(Context context, Marker marker, int index) {
        LinearLayout row = new LinearLayout(context);
        row.setTag("map_marker_" + index);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(8, 8, 8, 8);

        float hue = marker.getIcon() != null ? marker.getIcon().getHue() : 0;
        View pin = new View(context);
        pin.setBackgroundColor(Color.HSVToColor(new float[] {hue, 1f, 1f}));
        row.addView(pin, new LinearLayout.LayoutParams(24, 24));

        TextView text = new TextView(context);
        text.setPadding(16, 0, 0, 0);
        text.setText(marker.getSnippet() != null
                ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
        row.addView(text);

        // In the Maps library a marker tap also moves the camera to the marker by default; here
        // the row only opens the info window.
        row.setOnClickListener(v -> marker.showInfoWindow());
        return row;
    }

    /** The adapter's whole window, else its contents in a plain frame, else title and snippet. */
    private View makeInfoWindow(Context context, Marker marker) {
        FrameLayout holder = new FrameLayout(context);
        holder.setTag("map_info_window");
        holder.setOnClickListener(v -> map.clickInfoWindow());

        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter != null ? adapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = adapter != null ? adapter.getInfoContents(marker) : null;
            if (contents == null) {
                TextView text = new TextView(context);
                text.setTextColor(Color.BLACK);
                text.setText(marker.getSnippet() != null
                        ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
                contents = text;
            }
            holder.setBackgroundColor(Color.WHITE);
            holder.setPadding(16, 16, 16, 16);
            window = contents;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        // The adapter's view is added here as a live view, whereas the Maps library draws it once
        // as a still image, so later changes to it and touches on its parts don't reach it there.
        holder.addView(window);
        return holder;
    }

    private static String typeName(int type) {
        switch (type) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                return "satellite";
            case GoogleMap.MAP_TYPE_HYBRID:
                return "hybrid";
            default:
                return "normal";
        }
    }
}
