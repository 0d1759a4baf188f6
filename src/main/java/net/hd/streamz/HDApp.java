package net.hd.streamz;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class HDApp extends Application {
    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
    }

    /**
     * Created once on first request and then shared. Synchronized so concurrent first calls create
     * a single tracker; relies on onCreate having set analytics.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.app);
        }
        return tracker;
    }
}
