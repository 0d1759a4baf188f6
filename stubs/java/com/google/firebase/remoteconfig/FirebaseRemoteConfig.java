// Stand-in for Firebase Remote Config: the defaults come from the xml resource given to
// setDefaults (<defaultsMap><entry><key/><value/></entry></defaultsMap>). A fetch reads the values,
// a JSON object of keys and string values, from the config server whose address is the system
// property remoteconfig.url (asking it every time: no cache); with no address, or no answer, it
// completes unsuccessfully. activateFetched makes the fetched values win over the defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;
    private volatile Map<String, String> defaults = new HashMap<>();
    private volatile Map<String, String> activated = new HashMap<>();
    // null when nothing has been fetched since the last activation
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads the defaults from the xml resource, through the application's resources. */
    public void setDefaults(int resourceId) {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = application().getResources().getXml(resourceId);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            values.put(key, value == null ? "" : value);
                        }
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Cannot read the defaults xml", e);
        } finally {
            parser.close();
        }
        defaults = values;
    }

    /** The activated value for the key, else its default, else "". */
    public String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public Task<Void> fetch() {
        return fetch(43200L);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        final String address = System.getProperty("remoteconfig.url");
        if (address == null) {
            Log.i(TAG, "No config server: fetch fails, the defaults apply");
            return new Task<>(false);
        }
        return new Task<>(() -> {
            try {
                URLConnection connection = new URL(address).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                Map<String, String> values = new HashMap<>();
                try (InputStream in = connection.getInputStream(); Scanner text = new Scanner(in, "UTF-8")) {
                    JSONObject json = new JSONObject(text.useDelimiter("\\A").next());
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, json.getString(key));
                    }
                }
                synchronized (this) {
                    fetched = values;
                }
                return true;
            } catch (IOException | JSONException | RuntimeException e) {
                Log.w(TAG, "Config fetch failed: " + e);
                return false;
            }
        });
    }

    /** Makes the values of the last successful fetch the active ones; false when there are none. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        activated = fetched;
        fetched = null;
        return true;
    }

    // Firebase finds the application by itself (callers give no context): so does this stand-in.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to read the defaults from", e);
        }
    }
}
