/*
 * Stand-in for Google Analytics for Android (not served by any package registry), written for this
 * project's tests and runs: it sends nothing anywhere and keeps what it is given.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final String trackingId;
    /** Every hit sent, with the screen name that was set when it was sent under "&cd". */
    public final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&cd", screenName);
        sentHits.add(hit);
    }
}
