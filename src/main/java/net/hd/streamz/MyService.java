package net.hd.streamz;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.hd.streamz.vp.PlayerCallback;
import net.hd.streamz.vp.VideoPlayerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service implements PlayerCallback {

    public static WindowManager.LayoutParams layoutParams;
    int screenWidth;
    private VideoPlayerView playerView;
    private ViewGroup rootView;
    private WindowManager windowManager;
    private int windowType;
    private boolean floating = false;
    private double startWidth, startHeight;
    private int posX = 0, posY = 0;
    private Channel item;
    private int quality = 0;
    private int type = 0;

    private void updateLayout(WindowManager.LayoutParams params) {
        if (floating) {
            WindowManager.LayoutParams params1 = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params1.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            params1.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params1.screenBrightness = params.screenBrightness;
            windowManager.updateViewLayout(rootView, params1);

        } else {
            windowManager.updateViewLayout(rootView, params);
        }
    }

    private void loadLiveTvSource(final String sourceKey, String url, final String auth, final String prefix, final Map<String, String> headers) {

        playerView.setError(false);
        playerView.setLoading(true);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        playerView.setLoading(false);

                        String streamUrl = "null";

                        if (sourceKey.equals("http://cdn.ebound.tv") ||
                        sourceKey.equals("HelloUrl") || sourceKey.equals("nexgtvUrl") || sourceKey.equals("HelloUrl1")) {
                            streamUrl = prefix + response;
                        } else if (sourceKey.equals("LiveTvUrl")) {
                            // drop the filler characters at fixed positions, counted from the end
                            StringBuilder sb = new StringBuilder(response);
                            int count = 0;
                            for (int i = response.length() - 1; i >= 0; i--) {
                                if (count == 10 || count == 22 || count == 34 || count == 46 || count == 58) {
                                    sb.deleteCharAt(i);
                                }
                                count++;
                            }
                            response = sb.toString();
                            streamUrl = prefix + response;
                        } else {
                            if (prefix.contains(".m3u8")) {
                                response = response.substring(13, response.length());
                                StringBuilder sb = new StringBuilder(response);
                                int count = 0;
                                for (int i = response.length() - 1; i >= 0; i--) {
                                    if (count == 10 || count == 22 || count == 34 || count == 46 || count == 58) {
                                        sb.deleteCharAt(i);
                                    }
                                    count++;
                                }
                                response = sb.toString();
                                streamUrl = prefix + response;
                            }
                        }

                        if (!streamUrl.equals("null")) {

                            playerView.setSource(Uri.parse(streamUrl), headers);
                            playerView.setAutoPlay(true);
                        } else {
                            playerView.showError(true, getString(R.string.no_data_found_tap));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        playerView.setLoading(false);
                        playerView.showError(true, getResources().getString(R.string.conn_error_tap));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + auth);
                return headers;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private void loadTokenSource(final String data, final String type, final String source, final Map<String, String> map) {

        playerView.setError(false);
        playerView.setLoading(true);
        StringRequest request = new StringRequest(Request.Method.POST, new String(Base64.decode(StringCodec.transform(ApiUrls.tokenLink), Base64.NO_WRAP)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        playerView.setLoading(false);
                        String streamLink = "null";

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("ok")) {
                                streamLink = jsonObject.getString("link");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (!streamLink.equals("null")) {

                            playerView.setSource(Uri.parse(streamLink), map);
                            playerView.setAutoPlay(true);
                        } else {
                            playerView.showError(true, getString(R.string.no_data_found_tap));
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        playerView.setLoading(false);
                        playerView.showError(true, getResources().getString(R.string.conn_error_tap));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(new String(Base64.decode(StringCodec.transform(StringCodec.headerName), Base64.NO_WRAP)), StringCodec.transform(Base64.encodeToString(NetworkUtils.getClientToken(getApplicationContext()).getBytes(), Base64.NO_WRAP)));
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("type", type);
                map.put("data", data);
                map.put("source", source);
                return map;
            }

        };

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private void loadJsonSource(final String sourceKey, String url, String type, final String prefix, final Map<String, String> headers) {

        playerView.setError(false);
        playerView.setLoading(true);
        SecurityCheck.run();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        playerView.setLoading(false);
                        loadTokenSource(response, sourceKey, prefix, headers);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        playerView.setLoading(false);
                        playerView.showError(true, getResources().getString(R.string.conn_error_tap));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject(type);
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String next = iterator.next().toString();
                        headers.put(next, jsonObject.getString(next));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return headers;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private void loadStream() {

        playerView.setError(false);
        playerView.setLoading(true);
        playerView.setTitle(item.getName());

        String url = new String(Base64.decode(StringCodec.transform(ApiUrls.channelLink), Base64.NO_WRAP)) + item.getId() + "&quality=" + quality + "&type=" + type;

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        playerView.setLoading(false);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("ok")) {

                                JSONObject data = jsonObject.getJSONObject("data");
                                String method = data.getString("method");
                                JSONArray token = data.optJSONArray("token");
                                String link = data.getString("link");
                                String ua = data.getString("ua");
                                String ref = data.getString("ref");
                                Map<String, String> map = new HashMap<>();
                                if (!TextUtils.isEmpty(ua)) {
                                    map.put("user-agent", ua);
                                }
                                if (!TextUtils.isEmpty(ref)) {
                                    map.put("referer", ref);
                                }

                                if (TextUtils.isEmpty(link) || link.equals("null")) {
                                    playerView.showError(true, getString(R.string.no_data_found_tap));
                                } else {
                                    switch (method) {
                                        case "sw":
                                            loadLiveTvSource(token.get(0).toString(), token.get(1).toString(),
                                                    token.get(2).toString(), link, map);
                                            break;
                                        case "self":
                                            String type1 = new String(Base64.decode(StringCodec.transform(token.get(1).toString()), Base64.NO_WRAP));
                                            String data1 = new String(Base64.decode(StringCodec.transform(token.get(2).toString()), Base64.NO_WRAP));
                                            loadJsonSource(token.get(0).toString(), type1, data1, link, map);
                                            break;
                                        default:
                                            playerView.setSource(Uri.parse(link), map);
                                            playerView.setAutoPlay(true);
                                            break;
                                    }

                                }
                            } else {
                                playerView.showError(true, getString(R.string.no_data_found_tap));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            playerView.showError(true, getString(R.string.no_data_found_tap));
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        playerView.setLoading(false);
                        playerView.showError(true, getResources().getString(R.string.conn_error_tap));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(new String(Base64.decode(StringCodec.transform(StringCodec.headerName), Base64.NO_WRAP)), StringCodec.transform(Base64.encodeToString(NetworkUtils.getClientToken(getApplicationContext()).getBytes(), Base64.NO_WRAP)));
                return headers;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        request.setShouldCache(false);
        requestQueue.add(request);

    }

    public int dpToPx(int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void onClose() {
        windowManager.removeView(rootView);
        stopSelf();
    }

    @Override
    public void onBrightnessChange(float percent) {
        WindowManager.LayoutParams params = layoutParams;
        if (VideoPlayerView.brightness == -1f) {
            VideoPlayerView.brightness = params.screenBrightness;
            if (VideoPlayerView.brightness <= 0.01f)
                VideoPlayerView.brightness = 0.01f;
        }
        params.screenBrightness = VideoPlayerView.brightness + percent;
        if (params.screenBrightness >= 1.0f) {
            params.screenBrightness = 1.0f;
        } else if (params.screenBrightness <= 0.01f) {
            params.screenBrightness = 0.01f;
        }
        updateLayout(params);

        float f = params.screenBrightness * 100.0f;
        playerView.setBrightCon(f);

    }

    @Override
    public void onResize(int x, int y) {
        WindowManager.LayoutParams params = layoutParams;
        double width = startWidth + x;
        double height = startHeight + y;
        if (width >= dpToPx(200))
            params.width = (int) width;
        else
            params.width = dpToPx(200);
        if (height >= dpToPx(120))
            params.height = (int) height;
        else
            params.height = dpToPx(120);
        windowManager.updateViewLayout(rootView, params);
    }

    @Override
    public void onRetry(VideoPlayerView player, Uri url) {
        Toast.makeText(this, "Retrying", Toast.LENGTH_SHORT).show();
        loadStream();
    }

    @Override
    public void onPlayerStarted(VideoPlayerView player) {
    }

    @Override
    public void onError(VideoPlayerView player, Exception e) {

        Log.d("HD STREAMZ Player", "onError(): " + e.getMessage());
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFloatingChange(boolean isFloating) {
        floating = isFloating;
        updateLayout(layoutParams);
    }

    @Override
    public void onResizeStart() {
        startWidth = layoutParams.width;
        startHeight = layoutParams.height;
    }

    @Override
    public void onBuffering(int minutes) {

        Log.d("HD STREAMZ Player", "onBuffering(): " + minutes + "%");
    }

    @Override
    public void onPlayerPaused(VideoPlayerView player) {


    }

    @Override
    public void onOpenMain() {
        Intent intent = new Intent(MyService.this, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    public void onPlayerStopped(VideoPlayerView player) {

    }

    @Override
    public void onPlayerClicked(VideoPlayerView player) {

    }

    @Override
    public void onPreparing(VideoPlayerView player) {

        Log.d("HD STREAMZ Player", "onPreparing()");

    }

    @Override
    public void onPrepared(VideoPlayerView player) {

        Log.d("HD STREAMZ Player", "onPrepared()");
    }

    @Override
    public void onCompletion(VideoPlayerView player) {

        Log.d("HD STREAMZ Player", "onCompletion()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SecurityCheck.run();
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        rootView = new RelativeLayout(this);
        View root = LayoutInflater.from(this).inflate(R.layout.vp, null);
        rootView.addView(root);
        playerView = root.findViewById(R.id.player);
        assert playerView != null;
        playerView.setCallback(this);
        playerView.setLoop(true);
        playerView.setIsFloating(true);

        playerView.setDisplayDataUsage(Prefs.showDataUsage(getApplicationContext()));
        playerView.setDisplayClock(Prefs.showClock(getApplicationContext()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            windowType = WindowManager.LayoutParams.TYPE_PHONE;

        layoutParams = new WindowManager.LayoutParams(dpToPx(250), dpToPx(150),
                windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = posX;
        layoutParams.y = posY;

        windowManager.addView(rootView, layoutParams);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        playerView.setOnTouchListener(new OnTouchListener() {

            WindowManager.LayoutParams params = layoutParams;

            double startX, startY;
            double touchX, touchY;
            boolean ready = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // dragging the window is only possible while it is not full screen
                if (!floating) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = params.x;
                            startY = params.y;
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            double displacementX = event.getRawX() - touchX;
                            posX = (int) (startX + displacementX);
                            params.x = posX;
                            double displacementY = event.getRawY() - touchY;
                            posY = (int) (startY + displacementY);
                            params.y = posY;
                            windowManager.updateViewLayout(rootView, params);
                            break;
                    }
                }

                return false;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopped without onClose: the window goes too.
        if (rootView.getParent() != null) windowManager.removeView(rootView);
        stopSelf();
    }

    @Override
    public void onMorePress(View view) {

        PopupMenu menu = new PopupMenu(getApplicationContext(), view);
        try {
            JSONArray jsonArray = new JSONArray(item.getOptions());
            for (int i = 0; i < jsonArray.length(); i++) {
                menu.getMenu().add(0, i, 0, jsonArray.get(i).toString());
            }

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    Log.e("eeeeeeeeeeee", String.valueOf(item.getItemId()));
                    return true;
                }
            });
            menu.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        try {
            item = (Channel) intent.getSerializableExtra("data");
            quality = intent.getIntExtra("quality", 0);
            type = intent.getIntExtra("type", 0);
            Bundle bundleFirebase = new Bundle();
            bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(item.getId()));
            bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getName());
            bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TV");
            bundleFirebase.putString("player", "HD STREAMZ PLAYER");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleFirebase);

            if (NetworkUtils.isConnected(getApplicationContext()))
                loadStream();
        } catch (NullPointerException e) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
