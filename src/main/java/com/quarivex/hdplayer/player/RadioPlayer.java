package com.quarivex.hdplayer.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.aa;
import com.google.android.exoplayer2.c.c;
import com.google.android.exoplayer2.c.f;
import com.google.android.exoplayer2.d.g;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.hls.j;
import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.source.smoothstreaming.d;
import com.google.android.exoplayer2.source.v;
import com.google.android.exoplayer2.upstream.e;
import com.google.android.exoplayer2.upstream.i;
import com.google.android.exoplayer2.upstream.k;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.z;
import com.quarivex.hdplayer.R;
import com.quarivex.hdplayer.RadioUtils;

import java.util.Map;

/**
 * Wraps one player instance that plays a single URI at a time. Player events arrive through the
 * two listener interfaces implemented here.
 */
public class RadioPlayer implements g, s.a_2 {

    private z player;
    private c trackSelector;
    private f.a_2 trackSelectionFactory;
    private m mediaSource;
    private boolean ready;

    private Context context;
    private Uri mediaUri;

    private e.a_2 dataSourceFactory;
    private PlayerListener listener;


    private int resumeWindow;
    private long resumePosition;

    public RadioPlayer(Context context) {
        this.context = context;
        initPlayer(context);
    }

    /**
     * prepare() does nothing here because mediaSource is still null. Real preparation starts in
     * load().
     */
    private void initPlayer(Context context) {

        i bandwidthMeter = new i();
        trackSelectionFactory = new com.google.android.exoplayer2.c.a_2.a_3(bandwidthMeter);
        trackSelector = new c(trackSelectionFactory);
        player = com.google.android.exoplayer2.g.a(context, trackSelector);

        player.a((g) this);
        player.a((s.a_2) this);
        player.a(true);

        prepare();
    }


    /**
     * The source type is inferred from the URI. An unrecognised type throws IllegalStateException
     * instead of returning null.
     */
    private m buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri, null);
        switch (type) {
            case 0:
                logDebug("Source Type DASH");
                return new com.google.android.exoplayer2.source.dash.c.c_2(
                        new com.google.android.exoplayer2.source.dash.f.a_2(dataSourceFactory),
                        null).a(uri);
            case 1:
                logDebug("Source Type Smooth Streaming");
                return new d.a_2(new com.google.android.exoplayer2.source.smoothstreaming.a_2.a_3(dataSourceFactory), null).a(uri);
            case 2:
                logDebug("Source Type HLS");
                return new j.a_2(dataSourceFactory).a(uri);
            case 3:
                logDebug("Source Type Other");
                return new com.google.android.exoplayer2.source.j.a_2(dataSourceFactory).a(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Varargs are never null, so String.format always runs. A stray '%' in msg makes it throw, and
     * the message is then dropped silently.
     */
    private static void logDebug(String msg, Object... args) {
        try {
            if (args != null) {
                msg = String.format(msg, args);
            }
            Log.d("HDPlayerRadio", msg);

        } catch (Exception e) {
            //ignore!
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Has the track selector play the lowest bitrate where the media offers several. */
    public void setForceLowestBitrate(boolean forceLowest) {
        trackSelector.setForceLowestBitrate(forceLowest);
    }

    public void load(Uri uri, String agent, Map<String, String> props) {
        mediaUri = uri;

        // A null or empty agent falls back to a default built from the context and "HDPlayer".
        if (TextUtils.isEmpty(agent)) {
            agent = Util.getUserAgent(context, "HDPlayer");
        }
        com.google.android.exoplayer2.upstream.m dataSource = new com.google.android.exoplayer2.upstream.m(agent, null);
        dataSource.c().a(props);
        // dataSourceFactory must be replaced before buildMediaSource, because that method reads
        // it.
        dataSourceFactory = new k(context, null, dataSource);

        mediaSource = buildMediaSource(uri);

        prepare();
    }

    /**
     * This does nothing until load() has built a source. onPlayerReady fires before the player is
     * prepared, not once audio can be played.
     */
    private void prepare() {
        if (mediaSource == null) {
            return;
        }

        if (listener != null) {
            listener.onPlayerReady(this);
        }

        // -1 marks that no resume position is stored
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition) player.a(resumeWindow, resumePosition);


        // The position is reset only when there is none to resume, so the seek above holds.
        player.a(mediaSource, !haveResumePosition, true);
        logDebug("prepare()");
    }


    /**
     * Without a listener, the error escapes as a RuntimeException from inside the player's error
     * callback.
     */
    private void reportError(Exception error) {
        if (listener == null) {
            throw new RuntimeException(error);
        } else {
            listener.onPlayerError(this, error);
        }
    }

    /**
     * player is set to null, so isPlaying() returns false afterwards. A second call only resets
     * ready.
     */
    public void release() {
        ready = false;
        if (player != null) {
            player.b();
            player = null;
            trackSelector = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.a();
    }

    @Override
    public void b() {
    }

    @Override
    public void a(boolean isLoading) {
    }

    @Override
    public void a_(int shuffleModeEnabled) {

    }

    @Override
    public void a(aa timeline, Object manifest, int reason) {
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // This fires every time the state reaches 3, so the listener can hear
            // onPlaybackStarted more than once, for example after rebuffering.
            case 3: {
                ready = true;
                if (listener != null) {
                    listener.onPlaybackStarted(this);
                }
                break;
            }
            case 4: {
                // playback ended: rewind and pause
                player.a(0L);
                player.a(false);
                break;
            }
        }
    }

    @Override
    public void a() {
    }

    @Override
    public void a(v trackGroups, com.google.android.exoplayer2.c.g trackSelections) {

    }

    /**
     * Builds one message per error type and reports it. It then either restarts from scratch on a
     * behind-live-window error or stores where playback stopped.
     */
    @Override
    public void a(ExoPlaybackException error) {
        String errorString = null;
        switch (error.a) {
            case 1:
                logDebug("Error: TYPE_RENDERER: " + error.b().getMessage());
                Exception cause = error.b();
                // Renderer errors with any other cause leave errorString null, so nothing is
                // reported for them.
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.c == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = "Unable to query device decoders";
                        } else if (decoderInitializationException.b) {
                            errorString = String.format("This device does not provide a secure decoder for %1$s", decoderInitializationException.a);
                        } else {
                            errorString = String.format("This device does not provide a decoder for %1$s", decoderInitializationException.a);
                        }
                    } else {
                        errorString = String.format("Unable to instantiate decoder %1$s", decoderInitializationException.c);
                    }
                }
                break;
            case 0: {
                logDebug("Error: TYPE_SOURCE: " + error.a().getMessage());
                // "No connection" is used only when this check fails and the device has no
                // network. Every other source error gets the generic string.
                if (Util.isLocalFileUri(mediaUri)) {
                    errorString = context.getString(R.string.errors_occurred);
                } else if (RadioUtils.isNetworkConnected(context)) {
                    errorString = context.getString(R.string.errors_occurred);
                } else {
                    errorString = "No connection";
                }
                break;
            }
            case 2: {
                logDebug("Error: TYPE_UNEXPECTED: " + error.c().getMessage());
                errorString = context.getString(R.string.errors_occurred);
                break;
            }
            default: {
                logDebug("Error: TYPE_Other");
                errorString = "Unknown error";
            }
        }


        if (errorString != null) {
            logDebug(errorString);
            reportError(new Exception(errorString));
        }

        // Clearing first sets resumeWindow to -1, so prepare() skips the seek and starts fresh.
        if (isBehindLiveWindow(error)) {
            clearResumeState();
            prepare();
            logDebug("isBehindLiveWindow, resumeWindow: " + resumeWindow + ", resumePosition: " + resumePosition);
            return;
        }
        saveResumeState();
        logDebug("resumeWindow: " + resumeWindow + ", resumePosition: " + resumePosition);
    }

    @Override
    public void a(r playbackParameters) {

    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }


    private void saveResumeState() {
        resumeWindow = player.d();
        // A negative position is clamped to 0.
        resumePosition = Math.max(0, player.k());
    }

    private void clearResumeState() {
        resumeWindow = -1;
        // -9223372036854775807 is Long.MIN_VALUE + 1. prepare() checks only resumeWindow.
        resumePosition = -9223372036854775807L;
    }

    /**
     * Only source errors (type 0) qualify. The cause chain is walked until a
     * BehindLiveWindowException or a null cause is found.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.a != 0) {
            return false;
        }
        Throwable cause = e.a();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

}
