/*
 * Routes a play request to a player by id and, for the two external players, fetches a playable
 * link from the server before handing it over. launch picks the path; launchExternal checks that
 * the target app is installed, then sends a GET for the item's link through the application's
 * shared Volley request queue. The response handler validates the answer, signs "hd" and "wms"
 * links and gathers optional request headers. It then starts the external app with an ACTION_VIEW
 * intent limited to that app's package.
 */
package net.hd.streamz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the chosen player: 1 this app's player, 2 MX Player, 3 Wuffy Player. The external players
 * get the link that the server gives for the item (path 2).
 */
public class PlayerLauncher {

    /**
     * Package names serve both the installed check in launchExternal and Intent.setPackage, so the
     * intent can reach only that app.
     */
    static final String MX_PLAYER = "com.mxtech.videoplayer.ad";
    /**
     * The files name no package for Wuffy Player; this is the one its name implies.
     */
    static final String WUFFY_PLAYER = "com.wuffy.player";

    /**
     * playerId uses PrefsHelper.getDefaultPlayer's numbering; 0, 1 and any unknown id all fall
     * through to the built-in player, and from is sent on as the request's type parameter.
     */
    static void launch(Activity activity, MediaItem item, int quality, int playerId, int from) {
        if (playerId == 2) {
            launchExternal(activity, item, quality, from, MX_PLAYER, "MX Player");
        } else if (playerId == 3) {
            launchExternal(activity, item, quality, from, WUFFY_PLAYER, "Wuffy Player");
        } else {
            Utils.playStream(activity, item, quality, from);
        }
    }

    private static void launchExternal(final Activity activity, final MediaItem item, int quality, int from, final String packageName, String playerName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so the toast
            // shows and no request is sent.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, playerName + " is not installed.", Toast.LENGTH_LONG).show();
            return;
        }
        // The item id is appended straight after the path-2 URL, so for id 57, quality 1 and from
        // 0 the URL ends in "57&quality=1&type=0".
        StringRequest request = new StringRequest(Request.Method.GET,
                Utils.buildServerUrl(2) + item.getStreamPath() + "&quality=" + quality + "&type=" + from,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.optJSONObject("data");
                        // No "data" object gives an empty link and the toast below; a "data"
                        // without "link" makes getString throw and lands in the catch.
                        String link = data != null ? data.getString("link") : "";
                        // The "null" check also rejects a link field that holds JSON null, which
                        // getString returns as that text.
                        if (!json.getString("status").equals("ok") || TextUtils.isEmpty(link) || link.equals("null")) {
                            Toast.makeText(activity, activity.getString(R.string.no_data_found_tap), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // "hd" and "wms" links are signed by the native library, as HDPlayerService does.
                        String method = data.optString("method");
                        if (method.equals("hd") || method.equals("wms")) {
                            // The decoded token must be a JSON array with at least two entries;
                            // anything shorter or unparsable throws and ends in the catch's toast.
                            JSONArray keys = new JSONArray(new String(Base64.decode(Constants.decode(data.getString("token")), Base64.NO_WRAP)));
                            // Both signers take the first key, the server's ip, the second key and
                            // the current timestamp; any other method leaves the link as received.
                            link = method.equals("hd")
                                    ? Utils.getStmAuth(link, keys.get(0).toString(), data.getString("ip"), keys.get(1).toString(), Utils.getTimestamp())
                                    : Utils.getWithWmsAuth(link, keys.get(0).toString(), data.getString("ip"), keys.get(1).toString(), Utils.getTimestamp());
                        }
                        // Flat name/value list: ua "A" and ref "B" give {"User-Agent", "A",
                        // "Referer", "B"}; with neither set the array is empty.
                        ArrayList<String> headers = new ArrayList<>();
                        if (!TextUtils.isEmpty(data.optString("ua"))) {
                            headers.add("User-Agent");
                            headers.add(data.optString("ua"));
                        }
                        if (!TextUtils.isEmpty(data.optString("ref"))) {
                            headers.add("Referer");
                            headers.add(data.optString("ref"));
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(link), "video/*");
                        intent.setPackage(packageName);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("headers", headers.toArray(new String[0]));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.no_data_found_tap), Toast.LENGTH_LONG).show();
                    }
                },
                error -> Toast.makeText(activity, activity.getString(R.string.conn_error), Toast.LENGTH_LONG).show()) {
            // Volley calls getHeaders when it sends the request; the header name is decoded anew
            // on each call and the value comes from Utils.getValidSignatureHash.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(new String(Base64.decode(Constants.decode(Constants.encodedHeaderName), Base64.NO_WRAP)), Utils.getValidSignatureHash(activity));
                return headers;
            }
        };
        // With caching off, each launch asks the server again.
        request.setShouldCache(false);
        ((HDApp) activity.getApplication()).getRequestQueue().add(request);
    }
}
