package net.hd.streamz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored data: the server data cached by Splash and Main, the user id sent with reports
 * and the settings of res/xml/app_preferences.xml, all in the default shared preferences next to
 * FavouriteManager's "favorites"; and the remote config's "app_total".
 */
public class PrefsHelper {

    /**
     * Cached data older than this is refreshed when Main starts.
     */
    private static final long CACHE_MAX_AGE = 60 * 60 * 1000;

    static void init(Context context) {
        // Nothing to set up: the preferences and the cached data are read on demand.
    }

    static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static void saveCache(Context context, String response) {
        getPrefs(context).edit()
                .putString("cache", response)
                .putLong("cache_time", System.currentTimeMillis())
                .apply();
    }

    static boolean hasCache(Context context) {
        return getPrefs(context).contains("cache");
    }

    /**
     * No cache at all also counts as stale.
     */
    static boolean isCacheStale(Context context) {
        return System.currentTimeMillis() - getPrefs(context).getLong("cache_time", 0) > CACHE_MAX_AGE;
    }

    /**
     * Without a cache, or with one that is not a JSON object, this throws; the callers then leave
     * out what they would have built from it.
     */
    static JSONObject getCachedData(Context context) throws JSONException {
        return new JSONObject(getPrefs(context).getString("cache", ""));
    }

    /**
     * Sets the theme chosen in the settings. Call it before setContentView. Activities whose
     * manifest theme has no action bar (they set a Toolbar as theirs) get the matching variant.
     */
    static void applyTheme(Activity activity) {
        int manifestTheme = 0;
        try {
            manifestTheme = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean noActionBar = manifestTheme == R.style.AppTheme_NoActionBar;
        if (getThemeKey(activity).equals("1")) {
            activity.setTheme(noActionBar ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_Dark);
        } else {
            activity.setTheme(noActionBar ? R.style.AppTheme_NoActionBar : R.style.AppTheme);
        }
    }

    static String getThemeKey(Context context) {
        return getPrefs(context).getString("key_theme", "0");
    }

    /**
     * A random id made on first use and kept from then on.
     */
    static String getUserId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }

    /**
     * 0 asks each time, 1 is this app's player, 2 MX Player, 3 Wuffy Player.
     */
    static int getDefaultPlayer(Context context) {
        return Integer.parseInt(getPrefs(context).getString("key_player", "0"));
    }

    /**
     * 0 keeps Utils.isConnectedWithoutVpn's VPN check on; 1 ("Allow VPN" ticked) turns it off.
     */
    static int getVpnSetting(Context context) {
        return getPrefs(context).getBoolean("key_vpn", false) ? 1 : 0;
    }

    static boolean isFloatingEnabled(Context context) {
        return getPrefs(context).getBoolean("key_popup", false);
    }

    static boolean isClockEnabled(Context context) {
        return getPrefs(context).getBoolean("key_clock", false);
    }

    static boolean isDataUsageEnabled(Context context) {
        return getPrefs(context).getBoolean("key_data_usage", false);
    }

    static boolean isFlEnabled(Context context) {
        return getPrefs(context).getBoolean("key_fl", false);
    }

    /**
     * Remote config "app_total" (default in res/xml/config.xml); MainPY offers its service only
     * when it is 1.
     */
    static int getAppTotal(Context context) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.config);
        try {
            return Integer.parseInt(remoteConfig.getString("app_total"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
