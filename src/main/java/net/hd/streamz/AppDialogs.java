package net.hd.streamz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The app's dialogs. The update, message and uninstall dialogs show only when the remote config
 * (defaults in res/xml/config.xml) says so.
 */
public class AppDialogs {

    /**
     * setDefaults runs before every read, so a key that was never fetched still resolves to its
     * config.xml value. No fetch or activate happens here: fetched values appear only once other
     * code has activated them.
     */
    static String getConfig(String key) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.config);
        return remoteConfig.getString(key);
    }

    /**
     * Offers "update_url" when "update_version" is above this app's version code.
     */
    static void checkForUpdate(final Activity activity) {
        try {
            int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // A non-numeric value makes parseInt throw, and the catch below then returns, so a bad
            // config value shows no dialog. For example, with versionCode 12, "12" returns early
            // while "13" goes on to the dialog.
            if (Integer.parseInt(getConfig("update_version")) <= versionCode) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // The positive button reads "update_url" again when it is tapped, not when the dialog is
        // built.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.important)
                .setMessage("A new version of this app is available.")
                .setPositiveButton("Update", (dialog, which) -> SupportContact.openUrl(activity, getConfig("update_url")))
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * Shows "msg_text" while "msg_enable" is "1".
     */
    static void showMessageDialog(Activity activity) {
        // The match is exact: "1" shows the dialog, while "true" or " 1" do not.
        if (getConfig("msg_enable").equals("1")) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.important)
                    .setMessage(getConfig("msg_text"))
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    /**
     * Asks to uninstall the app named by "uninstall_package" when it is installed.
     */
    static void showUninstallDialog(final Activity activity) {
        final String packageName = getConfig("uninstall_package");
        try {
            // getPackageInfo throws when the package isn't installed. The catch treats that, and
            // any other failure, as "nothing to uninstall".
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return;
        }
        // ACTION_DELETE with a "package:" URI hands the removal to the system, which shows its own
        // uninstall confirmation.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.important)
                .setMessage("Please uninstall the old app \"" + packageName + "\".")
                .setPositiveButton("Uninstall", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName))))
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * finishAffinity finishes this activity and every activity below it in the task that shares
     * its affinity, not just the top screen.
     */
    static void confirmExit(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit)
                .setMessage("Do you want to close the app?")
                .setPositiveButton("Yes", (dialog, which) -> activity.finishAffinity())
                .setNegativeButton("No", null)
                .show();
    }

    static void showReportHelp(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Report").setMessage(R.string.report_help).setPositiveButton("OK", null).show();
    }

    static void showCopyright(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Copyright").setMessage(R.string.copyright_text).setPositiveButton("OK", null).show();
    }

    /**
     * Takes a stream link and plays it in the app's player through MainP, as a link from another
     * app would.
     */
    static void showStreamInput(final Activity activity) {
        // The layout is inflated with no parent because the dialog supplies its own container,
        // which is why the lint warning is suppressed.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(activity).inflate(R.layout.input_dialog_box, null);
        ((TextView) view.findViewById(R.id.dialogTitle)).setText("Play a stream link");
        final EditText input = view.findViewById(R.id.InputDialog);
        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton("Play", (dialog, which) -> {
                    // The link is trimmed, and blank input starts nothing. The dialog still
                    // closes, because a positive button dismisses it in either case.
                    String link = input.getText().toString().trim();
                    if (!link.isEmpty()) {
                        // The text is parsed as a Uri without any check, so any non-blank text
                        // reaches MainP.
                        activity.startActivity(new Intent(activity, MainP.class).setData(Uri.parse(link)));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
