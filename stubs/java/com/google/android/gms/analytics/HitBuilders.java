// Stand-in for Google Analytics' HitBuilders (play-services-analytics, not served by any
// registry): builders of hits as plain field maps ("type", then "category", "action", "label").
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        /**
         * Plain key names here; the Google Analytics builders key each hit by parameter, such as
         * &t for type.
         */
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private String category;
        private String action;
        private String label;

        public EventBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public EventBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("type", "event");
            hit.put("category", category);
            hit.put("action", action);
            hit.put("label", label);
            return hit;
        }
    }
}
