package net.hd.streamz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The drawer's contact entries. Their addresses come from the remote config (AppDialogs.getConfig),
 * so they can be set without a code change.
 */
public class SupportContact {

    /**
     * Base64 SHA-1 of the signing certificate that Utils.isSignatureValid and
     * getValidSignatureHash accept. No key is made for it: this is the digest of 20 zero bytes,
     * which no certificate has, so the check stays in force and fails for every build here.
     */
    static final String expectedHash = "AAAAAAAAAAAAAAAAAAAAAAAAAAA=";

    static void openFacebookPage(Activity activity) {
        openUrl(activity, AppDialogs.getConfig("fb_page"));
    }

    static void openFacebookGroup(Activity activity) {
        openUrl(activity, AppDialogs.getConfig("fb_group"));
    }

    static void openWebsite(Activity activity) {
        openUrl(activity, AppDialogs.getConfig("website"));
    }

    static void contactSupport(Activity activity) {
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppDialogs.getConfig("support_email")))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name)));
    }

    static void shareApp(Activity activity) {
        start(activity, new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " " + AppDialogs.getConfig("website")));
    }

    static void openUrl(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
