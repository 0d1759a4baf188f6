// Stand-in for the app's ad manager: the first commit names no ad network, so no ad is loaded or
// shown; each request logs (tag AdsManager) that none is.
package net.hd.streamz;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdsManager {

    private static final String TAG = "AdsManager";
    private final Activity activity;

    public AdsManager(Activity activity) {
        this.activity = activity;
    }

    public void loadBanner(RelativeLayout container) {
        Log.i(TAG, "No ad network: no banner in " + activity.getClass().getSimpleName());
    }

    public void loadInterstitial() {
        Log.i(TAG, "No ad network: no interstitial in " + activity.getClass().getSimpleName());
    }

    public static void showRewardedAd(Activity activity) {
        Log.i(TAG, "No ad network: no rewarded ad in " + activity.getClass().getSimpleName());
    }

    public static boolean isBannerShown(Context context) {
        return false;
    }

    public static boolean isBannerEnabled(Context context) {
        return false;
    }

    /** No ad network, so no banner id. */
    public static String getBannerId(Context context) {
        return "";
    }
}
