/*
 * Holds app-wide singletons: the analytics instance made at startup, a tracker created on first
 * request, and one Volley request queue created on first use.
 */
package net.hd.streamz;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class HDApp extends Application {
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
    }

    /**
     * Synchronized so concurrent first calls create only one tracker; it needs onCreate to have
     * set analytics first.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.app);
        }
        return tracker;
    }

    /** One queue for every request of the app, so its dispatcher threads start only once. */
    synchronized public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
