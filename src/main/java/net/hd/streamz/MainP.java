package net.hd.streamz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.exoplayer2.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class MainP extends Activity {

    private String mediaUrl;
    private String title = "";
    private Map<String, String> headers = new HashMap<>();
    private String logTag = "HD Player";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_p);
        AppInit.initialize();
        Intent intent = getIntent();

        if (intent.getStringExtra("ua") != null) {
            headers.put("user-agent", intent.getStringExtra("ua"));
            Log.i(logTag,"User Agent: "+ intent.getStringExtra("ua"));
        }

        if (intent.getStringExtra("ref") != null) {
            headers.put("referer", intent.getStringExtra("ref"));
            Log.i(logTag, "Referer: "+ intent.getStringExtra("ref"));
        }

        if (intent.getData() != null) {
            mediaUrl = intent.getData().toString();
            Log.i(logTag, "Data: "+mediaUrl);
        } else if (intent.getStringExtra("path") != null) {
            mediaUrl = intent.getStringExtra("path");
            Log.i(logTag, "Path: "+mediaUrl);
        } else {
            Toast.makeText(this, "Unknown Error.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title");
            Log.i(logTag, "Title: "+title);
        } else {
            title = Uri.parse(mediaUrl).getLastPathSegment();
            // A link with no path has no name to show.
            if (title == null) title = "";
            Log.i(logTag, "Title: "+title);
        }

        try {
            title = URLDecoder.decode(title, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A "%" that starts no escape leaves the title as it came.
            e.printStackTrace();
        }

        Util.maybeRequestReadExternalStoragePermission(this, new Uri[]{Uri.parse(mediaUrl)});
        new AdsManager(this).loadInterstitial();

        if (!Utils.isTelevision(this) && PrefsHelper.isFloatingEnabled(this)) {
            if (Utils.checkOverlayPermission(this)) {
                Intent window = new Intent(MainP.this, HDPlayerService.class);
                window.setAction("local");
                window.putExtra("title", title);
                window.putExtra("path", mediaUrl);
                if (intent.getStringExtra("ua") != null)
                    window.putExtra("ua" ,intent.getStringExtra("ua"));
                if (intent.getStringExtra("ref") != null)
                    window.putExtra("ref", intent.getStringExtra("ref"));
                startService(window);
            }
        } else {
            Intent player = new Intent(MainP.this, HDPlayer.class);
            player.setAction("local");
            player.putExtra("title", title);
            player.putExtra("path", mediaUrl);
            if (intent.getStringExtra("ua") != null)
                player.putExtra("ua" ,intent.getStringExtra("ua"));
            if (intent.getStringExtra("ref") != null)
                player.putExtra("ref", intent.getStringExtra("ref"));
            startActivity(player);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
