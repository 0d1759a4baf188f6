/*
 * Shows the launch screen and makes sure server data is cached before Main opens. If PrefsHelper
 * reports a cache, it goes straight to showSplash. Otherwise it fetches Firebase Remote Config,
 * activating it only on success, and then always calls fetchRemoteData. That method downloads the
 * response with Volley, saves it through PrefsHelper and shows the splash; a failed download opens
 * a dialog offering exit, retry or a contact page. Analytics events mark each stage.
 */
package net.hd.streamz;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class Splash extends AppCompatActivity {
    private FirebaseRemoteConfig remoteConfig;
    private Tracker tracker;

    private ImageView logoView;
    private LinearLayout loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults from R.xml.config are set before any fetch, so config reads return them until
        // fetched values are activated.
        remoteConfig.setDefaults(R.xml.config);
        tracker = ((HDApp)getApplication()).getTracker();
        AppInit.initialize();
        Utils.initDependencies(this);
        PrefsHelper.applyTheme(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        logoView = findViewById(R.id.imageView);
        loadingView = findViewById(R.id.loading);

        loadingView.setVisibility(View.VISIBLE);
        tracker.setScreenName("Splash");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (!PrefsHelper.hasCache(this)) {
            // fetchRemoteData runs after both success and failure, so a failed config fetch does
            // not block startup. The listener is tied to this activity, so the Task API drops it
            // once the activity stops.
            remoteConfig.fetch().addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Splash").setLabel("Config").setAction("Fetched").build());
                }
                fetchRemoteData();
            });
        } else {
            showSplash();
        }
    }

    private void showSplash() {
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // The visibility checks let either path call showSplash. The fade starts only when the
        // logo was hidden before.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        if (logoView.getVisibility() != View.VISIBLE) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setAnimation(mAnimation);
        }
        // The Handler is created on the main thread, so the runnable runs there 3000 ms later,
        // opens Main and finishes this activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent intent = new Intent(Splash.this, Main.class);
                startActivity(intent);

                // close this activity
                finish();
            }
        }, 3000);
    }

    private void fetchRemoteData() {
        // Undoes showSplash's view changes, so a retry from the error dialog shows the loading
        // view again.
        if (logoView.getVisibility() == View.VISIBLE) {
            logoView.setVisibility(View.GONE);
        }
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }

        tracker.send(new HitBuilders.EventBuilder().setCategory("Splash").setLabel(Utils.buildServerUrl(1)).setAction("Get").build());
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Utils.buildServerUrl(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PrefsHelper.saveCache(Splash.this, response);
                        loadingView.setVisibility(View.GONE);
                        showSplash();
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Splash").setLabel("Done").setAction("Get").build());
                    }
                }, error -> {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Splash").setLabel("Error").setAction("Get").build());
                    loadingView.setVisibility(View.GONE);
                    showConnectionError();
                });

        RequestQueue requestQueue = ((HDApp) getApplication()).getRequestQueue();
        // With caching off, every try, including one from the retry button, goes to the network
        // instead of getting a stored response.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showConnectionError() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.important);
        builder.setMessage(getResources().getString(R.string.conn_error2))
                .setNegativeButton(R.string.exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Ends the whole app process, not just this activity.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                            }
                        }
                );

        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                fetchRemoteData();
            }
        });
        builder.setNeutralButton(R.string.contact_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Any failure to open the page, such as no app that can handle it, is printed, and
                // the splash still closes.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.facebook.com/example.page/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        AlertDialog dialog = builder.create();
        // Tapping outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
