/*
 * Stand-in for Google's analytics Tracker: a hit is logged under the tag "Analytics", the screen
 * name for a screen view, the category and action for an event, and sent nowhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Analytics";
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if (HitBuilders.EVENT.equals(hit.get(HitBuilders.HIT_TYPE))) {
            Log.i(TAG, "event: " + hit.get(HitBuilders.CATEGORY) + " / " + hit.get(HitBuilders.ACTION));
        } else {
            Log.i(TAG, "screen view: " + screenName);
        }
    }
}
