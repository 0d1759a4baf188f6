package net.hd.streamz;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainY extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private String apiKey = "YOUR_YOUTUBE_API_KEY";

    private YouTubePlayerView playerView;
    private MediaItem item;
    private int quality = 0;
    private String streamLink = "";
    private int type = 0;

    private ProgressDialog progressDialog;

    private YouTubePlayer.Provider getPlayerView() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    private void loadStreamLink() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait....");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String url = Utils.buildServerUrl(2) + item.getId() + "&quality=" + quality + "&type=" + type;

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("ok")) {

                                JSONObject data = jsonObject.getJSONObject("data");
                                String link = data.getString("link");
                                if (link.equals("") || link.equals("null")) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_data_found_tap), Toast.LENGTH_LONG).show();
                                } else {
                                    streamLink = link;
                                    playerView.setVisibility(View.VISIBLE);
                                    playerView.initialize(apiKey, MainY.this);
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_data_found_tap), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.no_data_found_tap), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.conn_error), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(new String(Base64.decode(Constants.decrypt(Constants.headerKey), Base64.NO_WRAP)), Utils.getValidSignatureHash(getApplicationContext()));
                return headers;
            }
        };

        RequestQueue requestQueue = ((HDApp) getApplication()).getRequestQueue();
        request.setShouldCache(false);
        requestQueue.add(request);

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_player_yt), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        if (!wasRestored) {
            player.loadVideo(streamLink);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            getPlayerView().initialize(apiKey, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        item = (MediaItem) getIntent().getSerializableExtra("data");
        quality = getIntent().getIntExtra("quality", 0);
        type = getIntent().getIntExtra("type", 0);

        super.onCreate(savedInstanceState);
        AppInit.initialize();

        PrefsHelper.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_y);

        playerView = findViewById(R.id.youtube_view);

        Utils.initDependencies(this);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundleFirebase = new Bundle();
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(item.getId()));
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getName());
        bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "YouTube");
        bundleFirebase.putString("player", "YOUTUBE PLAYER");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleFirebase);

        if (Utils.isConnectedWithoutVpn(getApplicationContext())) {
            loadStreamLink();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A link answer that comes later finds the dialog already closed.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
