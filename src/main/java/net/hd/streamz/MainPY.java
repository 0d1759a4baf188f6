/*
 * Resolves a shared or opened link into playable stream information and sends it on to a player or
 * a format picker. The launching intent's data URI, or the first link found in its shared text,
 * becomes `url`. Once the network and preference checks pass, a blocking progress dialog is shown
 * and `StreamFetcher` is asked for stream info. Results come back through the `ExtractionListener`
 * callbacks `onInfo` and `onError`, which dismiss the dialog. `onInfo` then either starts playback
 * directly for live streams or opens `StreamOptionsDialog` with the format list it builds.
 */
package net.hd.streamz;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.quarivex.hdplayer.tools.Downloader;
import com.quarivex.hdplayer.tools.ExtractionHub;
import com.quarivex.hdplayer.tools.ExtractionListener;
import com.quarivex.hdplayer.tools.StreamFetcher;
import com.quarivex.hdplayer.tools.stream.StreamFormat;
import com.quarivex.hdplayer.tools.stream.StreamInfo;
import com.quarivex.hdplayer.tools.utils.StreamFormats;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import okhttp3.OkHttpClient;

public class MainPY extends AppCompatActivity implements ExtractionListener {

    /**
     * One fetcher serves the whole activity; its listener is attached in `onCreate` and cleared in
     * `onDestroy`.
     */
    @NonNull
    private StreamFetcher streamFetcher = new StreamFetcher();

    /**
     * Filled from the intent only while still empty, so a value already present here skips the
     * whole start-up block.
     */
    @Nullable
    protected String url;
    /**
     * Built in `onInfo` and then handed to the options dialog, so `showStreamDialog` relies on
     * `onInfo` having set it first.
     */
    @Nullable
    private List<StreamFormat> mediaFormats;

    /**
     * Stays open from the start of a fetch until `onInfo`, `onError` or `onDestroy` dismisses it.
     */
    @Nullable
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_py);
        // The downloader is installed on `ExtractionHub` here, before the fetch started later in
        // this method.
        ExtractionHub.setDownloader(createDownloader());
        // The listener must be in place before `fetchStreamInfo` so that results reach `onInfo` or
        // `onError`.
        streamFetcher.setListener(this);
        progressDialog = new ProgressDialog(MainPY.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        // With both cancel options off, the user cannot close the dialog; only the callbacks or
        // `onDestroy` end it.
        progressDialog.setCancelable(false);
        if (TextUtils.isEmpty(url)) {
            url = getUrlFromIntent(getIntent());
            // When this check fails, only a toast is shown and nothing is fetched.
            if (Utils.isConnectedWithoutVpn(this)) {
                // A fetch proceeds only when the stored count equals exactly 1; any other value
                // ends the activity.
                if (PrefsHelper.getAppTotal(this) == 1) {
                    // Only a link is fetched; without one the check below ends the activity.
                    if (!TextUtils.isEmpty(url)) {
                        progressDialog.show();
                        streamFetcher.fetchStreamInfo(url);
                    }
                } else {
                    Toast.makeText(this, "Sorry service not available.", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(this, R.string.check_internet, Toast.LENGTH_LONG).show();
            }
            // This check runs after every branch above, so an intent without a usable link always
            // ends with "Invalid Request".
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, "Invalid Request", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @NonNull
    protected Downloader createDownloader() {
        // The cast only selects the overload that takes an OkHttpClient.Builder argument.
        return DownloaderImpl.init((OkHttpClient.Builder) null);
    }

    /**
     * A television, or disabled floating playback, opens the full-screen `HDPlayer`; otherwise the
     * floating `HDPlayerService` is used. Both targets get the same four extras: "title", "path",
     * "ua" and "ref". If the overlay check fails, nothing is started and the activity stays open.
     */
    private void playLocalStream(@NonNull StreamInfo info) {
        if (Utils.isTelevision(this) || !PrefsHelper.isFloatingEnabled(this)) {
          Intent playerIntent = new Intent(this, HDPlayer.class);
          playerIntent.setAction("local");
          playerIntent.putExtra("title", info.getTitle());
          playerIntent.putExtra("path", info.getStreamUrl());
          playerIntent.putExtra("ua",
                  "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.181 Safari/537.36");
          playerIntent.putExtra("ref", "https://www.youtube.com/");
          startActivity(playerIntent);
          finish();
        } else {
            if (Utils.checkOverlayPermission(this)) {
                Intent serviceIntent = new Intent(this, HDPlayerService.class);
                serviceIntent.setAction("local");
                serviceIntent.putExtra("title", info.getTitle());
                serviceIntent.putExtra("path", info.getStreamUrl());
                serviceIntent.putExtra("ua",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.181 Safari/537.36");
                serviceIntent.putExtra("ref", "https://www.youtube.com/");
                startService(serviceIntent);
                finish();
            }
        }
    }

    private void showStreamDialog(@NonNull StreamInfo info) {
        StreamOptionsDialog dialog = StreamOptionsDialog.newInstance(this, info);
        dialog.setVideoStreams(mediaFormats);
        dialog.setVideoSelection(info.getDefaultSelection());
        dialog.show(getSupportFragmentManager(), "newDialog");
    }

    /**
     * A data URI wins over shared text. Text is scanned with `extractUrls`; if it holds several
     * links, the `HashSet` iteration order decides which one is returned.
     */
    @Nullable
    private String getUrlFromIntent(@NonNull Intent intent) {
        Uri intentData = intent.getData();
        if (intentData != null) {
            return intent.getData().toString();
        } else {
            String intentText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (intentText != null) {
                String[] urls = extractUrls(intentText);
                return urls.length > 0 ? urls[0] : null;
            }
        }
        return null;
    }

    @NonNull
    protected String[] extractUrls(@Nullable String data) {
        Collection<String> resultingUrls = new HashSet<>();
        if (data != null) {
            String[] splitData = data.split("\\p{Space}");
            for (String splitDat : splitData) {
                String trimmedSplitDat = trimPunctuation(splitDat);
                if (trimmedSplitDat.length() == 0) {
                    continue;
                }
                // Needs at least one character on each side of "://".
                if (trimmedSplitDat.matches(".+://.+")) {
                    // Keep only the run of letters directly before "://" as the scheme
                    int index = trimmedSplitDat.indexOf("://") - 1;
                    while (index >= 0 && trimmedSplitDat.substring(index, index + 1).matches("\\p{L}")) {
                        index--;
                    }
                    resultingUrls.add(trimmedSplitDat.substring(index + 1, trimmedSplitDat.length()));
                } else if (trimmedSplitDat.matches(".+\\..+")) {
                    resultingUrls.add("http://" + trimmedSplitDat);
                }
            }
        }
        // The array's order follows the set, not the order of the input text.
        return resultingUrls.toArray(new String[resultingUrls.size()]);
    }

    /**
     * Removes Unicode separator and punctuation characters from both ends, one at a time, and
     * leaves the interior untouched; null and empty input are returned unchanged. Because '/'
     * counts as punctuation, "\"foo.com/\"," becomes "foo.com".
     */
    private String trimPunctuation(@Nullable String str) {
        if (str != null) {
            if (str.length() < 1) {
                return str;
            }
            while (str.length() > 0 && str.substring(0, 1).matches("[\\p{Z}\\p{P}]")) {
                str = str.substring(1);
            }
            while (str.length() > 0 && str.substring(str.length() - 1, str.length()).matches("[\\p{Z}\\p{P}]")) {
                str = str.substring(0, str.length() - 1);
            }
            return str;
        }
        return str;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fetch still running reports to nobody once this screen is gone.
        streamFetcher.setListener(null);
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A null `info` ends the activity with a toast. Live and audio-live streams that have a stream
     * URL play at once. The `break` sits inside the `if`, so a live stream with an empty URL falls
     * through to `default` and gets the options dialog like any other type. An interstitial ad is
     * requested after either path.
     */
    @Override
    public void onInfo(StreamInfo info) {
        progressDialog.dismiss();
        if(info!=null) {
            mediaFormats = StreamFormats.buildFormatList(this, info.getVideoStreams(), info.getVideoOnlyStreams(), false);
            switch (info.getStreamType()) {
                case LIVE_STREAM:
                case AUDIO_LIVE_STREAM: {
                    if (!info.getStreamUrl().isEmpty()) {
                        playLocalStream(info);
                        break;
                    }
                }
                default: {
                    showStreamDialog(info);
                }
            }
            // The ad load is posted to the UI thread after playback or the dialog has already been
            // started.
            runOnUiThread(() -> new AdsManager(MainPY.this).loadInterstitial());
        }else {
            Toast.makeText(this, "Unknown Error", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onError(String error) {
        progressDialog.dismiss();
        // The toast is posted to the UI thread, while `finish()` is called directly.
        runOnUiThread(() -> Toast.makeText(MainPY.this, error, Toast.LENGTH_LONG).show());
        finish();
    }

}
