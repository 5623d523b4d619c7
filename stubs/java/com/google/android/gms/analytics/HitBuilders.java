/*
 * Stand-in for Google Analytics for Android (not served by any package registry), written for this
 * project's tests and runs: it sends nothing anywhere and keeps what it is given.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** A screen view hit. */
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
