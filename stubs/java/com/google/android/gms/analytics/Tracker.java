// Stand-in for Google Analytics v4's Tracker: each hit sent is logged (tag GAv4) as
// "screen=<screen name> {hit=..., category=..., label=..., action=...}".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "screen=" + screenName + " " + params);
    }
}
