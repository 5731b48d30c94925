package com.callera.gameon;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GameOnApplication extends Application {
    private Tracker mTracker;

    /**
     * Gets the default Tracker for this Application, made once and shared by every screen.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker();
        }
        return mTracker;
    }
}
