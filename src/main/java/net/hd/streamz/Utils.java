/*
 * Shared static helpers for an Android app. They resolve server base URLs from Firebase Remote
 * Config, with an encoded fallback. They route playback to a floating service, a player activity
 * or a chooser dialog, and they drive a radio player bar whose state follows which of two services
 * is running. They also check connectivity and interfaces, request overlay and storage
 * permissions, check the signing-certificate hash, format sizes, and send a GET through the app's
 * shared Volley queue, which carries that hash as a header. The static initializer loads the
 * native library on first use of the class, before either native method can be called.
 */
package net.hd.streamz;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    static {
        // Runs once when the class is initialized. Without it, calling either native method throws
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Implemented in the native library loaded above. This method and getStmAuth take the same
     * five string arguments.
     */
    public static native String getWithWmsAuth(String link, String key, String ip, String minutes, String time);

    public static native String getStmAuth(String link, String key, String ip, String minutes, String time);

    /**
     * Reports whether a network is available. When the VPN setting is 0, an active
     * "tun0" interface counts as not connected.
     */
    public static boolean isConnectedWithoutVpn(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Android runs with assertions disabled by default, so a null manager would surface as a
        // NullPointerException on the next line rather than here.
        assert connMgr != null;
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting already counts as connected.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        // The interface scan runs only when a network exists and the VPN setting is 0. Any other
        // setting returns the plain connectivity result.
        if (isConnected && PrefsHelper.getVpnSetting(context) == 0) {
            List<String> interfaces = new ArrayList<>();
            try {
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (networkInterface.isUp()) {
                        interfaces.add(networkInterface.getName());
                    }
                }
            } catch (Exception e) {
                // If enumeration fails part way, the list keeps what was collected. An empty list
                // then yields true below.
                e.printStackTrace();
            }
            // Only an interface named exactly "tun0" is matched. Interfaces that are down were
            // never added, so a down tun0 does not count.
            isConnected = !interfaces.contains("tun0");
        }

        return isConnected;
    }

    /**
     * The base is the Remote Config "dpat" value or the decoded fallback. pathIndex 1 to 5 appends
     * the matching decoded path, while 0 and any other value return the base alone. For example,
     * sendRequest passes 3 to get base plus path 3, and logo URLs use 0.
     */
    public static String buildServerUrl(int pathIndex) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are set on every call, so getString falls back to the XML default when nothing
        // has been fetched.
        remoteConfig.setDefaults(R.xml.config);
        String domain = remoteConfig.getString("dpat");

        // An empty value, or one containing "defaults", is treated as unconfigured and replaced.
        if (TextUtils.isEmpty(domain) || domain.contains("defaults")) {
            // The fallback is decoded in two stages: Constants.decryptDomain, then Base64. The
            // bytes become a String in the platform default charset.
            domain = new String(Base64.decode(Constants.decryptDomain(Endpoints.encodedDomain), Base64.NO_WRAP));
        }

        switch (pathIndex) {
            case 0:
                break;
            case 1:
                domain = domain + new String(Base64.decode(Constants.decrypt(Endpoints.encodedPath1), Base64.NO_WRAP));
                break;
            case 2:
                domain = domain + new String(Base64.decode(Constants.decrypt(Endpoints.encodedPath2), Base64.NO_WRAP));
                break;
            case 3:
                domain = domain + new String(Base64.decode(Constants.decrypt(Endpoints.encodedPath3), Base64.NO_WRAP));
                break;
            case 4:
                domain = domain + new String(Base64.decode(Constants.decrypt(Endpoints.encodedPath4), Base64.NO_WRAP));
                break;
            case 5:
                domain = domain + new String(Base64.decode(Constants.decrypt(Endpoints.encodedPath5), Base64.NO_WRAP));
                break;
        }

        return domain;
    }

    /**
     * Uses binary thresholds with two decimals in the default locale. For example, 1023 gives
     * "1023 B", and 1536 gives 1536/1024 = 1.50, so "1.50 kB". The decimal separator follows the
     * device locale.
     */
    static String formatFileSize(long size) {
        if (size < 1024) {
            return String.format("%d B", size);
        } else if (size < 1024 * 1024) {
            return String.format("%.2f kB", size / 1024.00f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.2f MB", size / 1024.00f / 1024.00f);
        } else {
            return String.format("%.2f GB", size / 1024.00f / 1024.00f / 1024.00f);
        }
    }

    public static boolean isTelevision(Activity activity) {
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        // True only when the current UI mode type is television. playStream uses this to avoid the
        // floating player on TVs.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Compares fully qualified class names against the running-service list. This is how the radio
     * bar tells the player service (My2) from the record service (MyService3).
     */
    private static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows or hides the radio bar. A null item falls back to My2.currentItem. If there is still
     * no item, or neither service runs, the bar slides down.
     */
    static void updatePlayerView(Activity activity, MediaItem item) {
        final View radioPlayer = activity.findViewById(R.id.radio_player2);
        ImageView rpLogo = activity.findViewById(R.id.rp_logo);
        TextView rpTitle = activity.findViewById(R.id.rp_title);
        Button btnStop = activity.findViewById(R.id.btn_rp_stop);
        final Button btnRec = activity.findViewById(R.id.btn_rp_rec);
        // Both animations and their listeners are created on every call, so each call rewires the
        // bar from scratch.
        final Animation animUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        Animation animDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

        if (item == null) {
            item = My2.currentItem;
        }

        if (item != null) {

            // The logo URL is buildServerUrl(0) plus the item's logo path. The app icon is shown
            // while loading and on failure.
            Picasso.with(activity)
                    .load(Utils.buildServerUrl(0) + item.getLogo())
                    .placeholder(R.drawable.icon).error(R.drawable.icon)
                    .into(rpLogo);
            rpTitle.setText(item.getName());
            rpTitle.setSelected(true);
            rpTitle.setSingleLine(true);

            // The bar becomes visible when slide-up starts, so the motion is seen. Slide-down
            // hides it only at the end, so it stays visible while sliding out.
            animUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    radioPlayer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            animDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    radioPlayer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            // The bar is shown when either service runs. While MyService3 runs, the record button
            // is disabled and reads "recording".
            if (isServiceRunning(My2.class, activity) || isServiceRunning(MyService3.class, activity)) {
                if (isServiceRunning(MyService3.class, activity)) {
                    btnRec.setEnabled(false);
                    btnRec.setText(R.string.recording);
                } else {
                    btnRec.setEnabled(true);
                    btnRec.setText(R.string.record);
                }
                radioPlayer.startAnimation(animUp);

                // Sends the "record" action to the My2 service. The button is disabled at once
                // without waiting for any confirmation.
                btnRec.setOnClickListener(v -> {
                    Intent iRec = new Intent(activity, My2.class);
                    iRec.setAction("record");
                    activity.startService(iRec);
                    btnRec.setEnabled(false);
                    btnRec.setText(R.string.recording);
                });

                // While recording, the stop button opens a menu to stop radio or recording. The
                // stop-radio entry is removed if My2 is no longer running. Without recording, the
                // radio service is stopped directly and the bar hides.
                btnStop.setOnClickListener(view -> {
                    if (isServiceRunning(MyService3.class, activity)) {
                        PopupMenu popupMenu = new PopupMenu(activity, view);
                        popupMenu.inflate(R.menu.rp);
                        if (!isServiceRunning(My2.class, activity)) {
                            popupMenu.getMenu().removeItem(R.id.rp_stop);
                        }
                        popupMenu.setOnMenuItemClickListener(menuItem -> {
                            switch (menuItem.getItemId()) {
                                case R.id.rp_stop:
                                    activity.stopService(new Intent(activity, My2.class));
                                    // Checked after stopping My2. The bar stays up only while
                                    // recording continues.
                                    if (!isServiceRunning(MyService3.class, activity)) {
                                        Toast.makeText(activity, "Radio has stopped.", Toast.LENGTH_LONG).show();
                                        radioPlayer.startAnimation(animDown);
                                    } else {
                                        Toast.makeText(activity, "Radio has stopped but Record is still running.", Toast.LENGTH_LONG).show();
                                    }
                                    return true;
                                case R.id.rp_rec_stop:
                                    activity.stopService(new Intent(activity, MyService3.class));
                                    Toast.makeText(activity, "Record has stopped.", Toast.LENGTH_LONG).show();
                                    // After recording stops, the record button is re-enabled if
                                    // radio still plays. Otherwise the bar slides away.
                                    if (isServiceRunning(My2.class, activity)) {
                                        btnRec.setEnabled(true);
                                        btnRec.setText(R.string.record);
                                    } else {
                                        radioPlayer.startAnimation(animDown);
                                    }
                                    return true;
                                default:
                                    return false;
                            }
                        });
                        popupMenu.show();
                    } else {
                        activity.stopService(new Intent(activity, My2.class));
                        radioPlayer.startAnimation(animDown);
                    }
                });
            } else {
                radioPlayer.startAnimation(animDown);
            }
        } else {
            radioPlayer.startAnimation(animDown);
        }
    }

    /**
     * The floating service path is taken only off TV with the floating preference on. If overlay
     * permission is missing, checkOverlayPermission opens the settings request and nothing plays
     * on this call. Both paths send action "stm" with the same three extras.
     */
    static void playStream(Activity activity, MediaItem item, int quality, int from) {
        if (!Utils.isTelevision(activity) && PrefsHelper.isFloatingEnabled(activity)) {
            if (Utils.checkOverlayPermission(activity)) {
                Intent iPlayer = new Intent(activity, HDPlayerService.class);
                iPlayer.setAction("stm");
                iPlayer.putExtra("data", item);
                iPlayer.putExtra("quality", quality);
                iPlayer.putExtra("type", from);
                activity.startService(iPlayer);
            }
        } else {
            Intent player = new Intent(activity, HDPlayer.class);
            player.setAction("stm");
            player.putExtra("data", item);
            player.putExtra("quality", quality);
            player.putExtra("type", from);
            activity.startActivity(player);
        }
    }

    /**
     * Starts the radio service for the given item and shows the player bar.
     */
    static void startRadioService(Activity activity, MediaItem item, int quality) {
        AdsManager adsUtils = new AdsManager(activity);
        // The interstitial load is requested before the service starts.
        adsUtils.loadInterstitial();

        Intent iPlayer = new Intent(activity, My2.class);
        iPlayer.putExtra("data", item);
        iPlayer.putExtra("quality", quality);
        // Radio always starts with type 0, unlike playStream, which forwards the caller's value.
        iPlayer.putExtra("type", 0);
        activity.startService(iPlayer);

        Utils.updatePlayerView(activity, item);

    }

    /**
     * Default player preference 0 shows the chooser, and 1 launches player 1. Preference 2 or 3
     * launches that player only if the item's players array holds Integer 1 at index 1 or 2;
     * otherwise player 1. For example, preference 3 with "[1,1,0]" finds 0 at index 2 and gives
     * player 1. Preference 2 with "[1]" throws JSONException in get(1), which is caught, giving
     * player 1.
     */
    static void choosePlayer(Activity activity, MediaItem item, int quality, int from) {
        if (PrefsHelper.getDefaultPlayer(activity) == 0) {
            showPlayerChooser(activity, item, quality, from);
        } else if (PrefsHelper.getDefaultPlayer(activity) == 1) {
            PlayerLauncher.launch(activity, item, quality, 1, from);
        } else {
            try {
                JSONArray jPlayers = new JSONArray(item.getPlayers());
                if (jPlayers.length() > 0) {
                    if (PrefsHelper.getDefaultPlayer(activity) == 2 && jPlayers.get(1).equals(1)) {
                        PlayerLauncher.launch(activity, item, quality, PrefsHelper.getDefaultPlayer(activity), from);
                    } else if (PrefsHelper.getDefaultPlayer(activity) == 3 && jPlayers.get(2).equals(1)) {
                        PlayerLauncher.launch(activity, item, quality, PrefsHelper.getDefaultPlayer(activity), from);
                    } else {
                        PlayerLauncher.launch(activity, item, quality, 1, from);
                    }
                } else {
                    PlayerLauncher.launch(activity, item, quality, 1, from);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                PlayerLauncher.launch(activity, item, quality, 1, from);
            }
        }
    }


    /**
     * Builds options from the first three array entries. An entry equal to 1 at index i adds an
     * option with id i+1; later entries are ignored, and optInt reads non-numbers as 0. For
     * example, "[1,0,1]" yields ids 1 and 3 and a dialog. "[0,1]" yields only id 2, which is one
     * option, so player 1 launches directly.
     */
    private static void showPlayerChooser(Activity activity, MediaItem item, int quality, int from) {
        try {
            JSONArray jPlayers = new JSONArray(item.getPlayers());
            if (jPlayers.length() > 0) {
                View viewInflated = LayoutInflater.from(activity).inflate(R.layout.pl, null);

                GridView gridView = viewInflated.findViewById(R.id.grid_view);
                gridView.setVerticalScrollBarEnabled(false);

                List<PlayerOption> players = new ArrayList<>();
                for (int i = 0; i < jPlayers.length(); i++) {
                    if(i==0 && jPlayers.optInt(i)==1){
                        players.add(new PlayerOption(1,R.drawable.hd,"HD Streamz"));
                    }else if(i==1 && jPlayers.optInt(i)==1){
                        players.add(new PlayerOption(2,R.drawable.mx,"MX Player"));
                    }else if(i==2 && jPlayers.optInt(i)==1){
                        players.add(new PlayerOption(3,R.drawable.wuffy_player,"Wuffy Player"));
                    }
                }

                // The dialog appears only for two or more options. A single option or none goes
                // straight to player 1.
                if(players.size()>1) {
                    gridView.setAdapter(new GridAdapter(activity, players));

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setView(viewInflated);
                    alertDialogBuilder.setTitle("Choose Player");

                    alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> {
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    // The grid position indexes the same players list given to the adapter.
                    // Dependencies are initialized before the chosen id launches, then the dialog
                    // closes.
                    gridView.setOnItemClickListener((adapterView, view, position, id) -> {
                        initDependencies(activity);
                        PlayerLauncher.launch(activity, item, quality, players.get(position).getId(), from);
                        alertDialog.dismiss();
                    });
                }else {
                    PlayerLauncher.launch(activity, item, quality, 1, from);
                }
            } else {
                PlayerLauncher.launch(activity, item, quality, 1, from);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PlayerLauncher.launch(activity, item, quality, 1, from);
        }

    }


    /**
     * Hashes each signing certificate with "SHA" (SHA-1). The hash is Base64-encoded without
     * wrapping, passed through Constants.decrypt, and compared with SupportContact.expectedHash.
     * It returns true on the first match; no match or any exception returns false.
     */
    static boolean isSignatureValid(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                //noinspection deprecation
                signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                if (SupportContact.expectedHash.equals(Constants.decrypt(hash))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Uses the same loop as isSignatureValid but returns the decrypted matching hash, or null on
     * no match or exception. sendRequest sends this value as a header.
     */
    static String getValidSignatureHash(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                //noinspection deprecation
                signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                // Concatenating with "" turns a null expected hash into the text "null", so equals
                // never throws here.
                if (("" + SupportContact.expectedHash).equals(Constants.decrypt(hash))) {
                    return Constants.decrypt(hash);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Below API 23 it always returns true. On 23 and later without the permission, it opens the
     * overlay settings screen with request code 255 and returns false. The caller must try again
     * after the user returns.
     */
    public static boolean checkOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                try {
                    //request permission
                    Intent iRequestOverlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                    // If no activity can handle the settings intent, the catch shows a toast
                    // suggesting another player. The method still returns false.
                    activity.startActivityForResult(iRequestOverlay, 255);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Please select any other player", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        }

        return true;
    }

    /**
     * When the permission is missing, it requests it with request code 1 and returns false. The
     * answer arrives later in the activity's permission result callback.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Storage", "Permission is granted");
                return true;
            } else {

                Log.v("Storage", "Permission is revoked");
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Storage", "Permission is granted");
            return true;
        }
    }

    /**
     * Called from the chooser right before launching the picked player: PlayerInit first, then
     * SessionInit.
     */
    public static void initDependencies(Context context) {
        PlayerInit.init(context);
        SessionInit.init(context);
    }

    /**
     * exp is the floor of log(bytes)/log(unit), which picks the prefix letter. For example, 1536
     * with si false gives exp 1 and "Ki", so 1.5 KiB; with si true it gives "1.5 kB".
     * Long.MAX_VALUE reaches exp 6, the last letter "E". Negative values fall into the plain bytes
     * branch.
     */
    public static String formatByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Shows a non-cancelable progress dialog and sends a GET to buildServerUrl(3) plus endpoint. A
     * JSON reply with "message" is toasted. A reply without that key, a non-JSON reply or a
     * network error shows the conn_error text instead.
     */
    public static void sendRequest(final Activity activity, String endpoint) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait....");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        StringRequest sr = new StringRequest(Request.Method.GET, Utils.buildServerUrl(3) + endpoint, response -> {
            // Both callbacks dismiss only if the dialog is still showing, so a dialog already
            // closed is not touched.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            String msg;
            try {
                JSONObject jsonObject = new JSONObject(response);
                msg = jsonObject.getString("message");
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.conn_error), Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(activity, activity.getString(R.string.conn_error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The header name is decoded from Constants.headerKey. Its value comes from
                // getValidSignatureHash and is null when no certificate matches.
                params.put(new String(Base64.decode(Constants.decrypt(Constants.headerKey), Base64.NO_WRAP)), Utils.getValidSignatureHash(activity));
                return params;
            }
        };

        RequestQueue queue = ((HDApp) activity.getApplication()).getRequestQueue();
        // Caching is off, so each call reaches the server. The app shares one queue.
        sr.setShouldCache(false);
        queue.add(sr);
    }

    public static String getTimestamp() {
        try {
            // The pattern has no zero padding and uses the US locale for the AM/PM marker. For
            // example, 3:05:09 PM GMT gives the time part "3:5:9 PM".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d/y h:m:s a", Locale.US);
            // The time zone id "gmt" is lowercase; an id TimeZone does not recognize also resolves
            // to GMT.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            return simpleDateFormat.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            // Any formatting failure yields an empty string instead of an exception.
            return "";
        }
    }
}
