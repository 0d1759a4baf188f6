/*
 * Wraps one ExoPlayer instance that plays one URI at a time and reports its lifecycle to a
 * PlayerListener. The constructor builds the player with adaptive track selection and autoplay.
 * load() then creates an HTTP-backed data source with the given user agent and headers, picks a
 * media source type from the URI and prepares playback. Player events come back through
 * onPlayerStateChanged and onPlayerError: readiness is forwarded as onPlaybackStarted, the end of
 * playback rewinds and pauses, and errors become short messages for the listener. The resume
 * window and position saved on errors are shared state that the next prepare() consumes by seeking
 * there first.
 */
package com.quarivex.hdplayer.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.quarivex.hdplayer.R;
import com.quarivex.hdplayer.RadioUtils;

import java.util.Map;

public class RadioPlayer implements VideoListener, Player.EventListener {

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private TrackSelection.Factory trackSelectionFactory;
    private MediaSource mediaSource;
    private boolean ready;

    private Context context;
    private Uri mediaUri;

    private DataSource.Factory dataSourceFactory;
    private PlayerListener listener;


    /**
     * Starts at 0, not C.INDEX_UNSET, so the first prepare() still seeks, to window 0 at position
     * 0, which is the start of the media.
     */
    private int resumeWindow;
    private long resumePosition;

    public RadioPlayer(Context context) {
        this.context = context;
        initPlayer(context);
    }

    private void initPlayer(Context context) {

        // The bandwidth meter feeds AdaptiveTrackSelection, so the selector can switch between
        // bitrate variants of adaptive streams; setForceLowestBitrate later acts on this same
        // selector.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);

        // The player callbacks registered here drive readiness, end-of-playback and error handling
        // below.
        player.addVideoListener(this);
        player.addListener(this);
        // Playback begins by itself once a prepared source is ready; STATE_ENDED later sets this
        // back to false.
        player.setPlayWhenReady(true);

        // No source has been loaded yet, so this call returns at once and real preparation happens
        // in load().
        prepare();
    }


    private MediaSource buildMediaSource(Uri uri) {
        // The type is inferred from the URI path's extension with no override; for example a URI
        // ending in .m3u8 yields C.TYPE_HLS, and a plain .mp3 URL yields C.TYPE_OTHER.
        int type = Util.inferContentType(uri, null);
        switch (type) {
            case C.TYPE_DASH:
                logDebug("Source Type DASH");
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        null).createMediaSource(uri);
            case C.TYPE_SS:
                logDebug("Source Type Smooth Streaming");
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory), null).createMediaSource(uri);
            case C.TYPE_HLS:
                logDebug("Source Type HLS");
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                logDebug("Source Type Other");
                // ExtractorMediaSource covers progressive media such as plain audio files and
                // continuous HTTP audio streams.
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private static void logDebug(String msg, Object... args) {
        // Any exception from formatting or logging is swallowed, so a bad format string drops the
        // message instead of failing the caller.
        try {
            if (args != null) {
                msg = String.format(msg, args);
            }
            Log.d("HDPlayerRadio", msg);

        } catch (Exception e) {
            //ignore!
        }
    }

    /**
     * Set this before load(): prepare() calls onPlayerReady only if a listener is present at that
     * moment, and reportError throws when none is set.
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Has the track selector play the lowest bitrate where the media offers several. */
    public void setForceLowestBitrate(boolean forceLowest) {
        trackSelector.setForceLowestBitrate(forceLowest);
    }

    public void load(Uri uri, String agent, Map<String, String> props) {
        // Kept for onPlayerError, which checks whether a source failure came from a local file.
        mediaUri = uri;

        // A null or empty agent falls back to a string built from "HDPlayer", the app version, the
        // Android release and the ExoPlayer library version.
        if (TextUtils.isEmpty(agent)) {
            agent = Util.getUserAgent(context, "HDPlayer");
        }
        DefaultHttpDataSourceFactory dataSource = new DefaultHttpDataSourceFactory(agent, null);
        // Each entry in props becomes a header on every HTTP request made through this factory.
        dataSource.getDefaultRequestProperties().set(props);
        // DefaultDataSourceFactory sends http(s) URIs to the HTTP factory above and serves file,
        // asset and content URIs itself, which is how local files play.
        dataSourceFactory = new DefaultDataSourceFactory(context, null, dataSource);

        // This must follow the factory assignment, since every source built here reads
        // dataSourceFactory.
        mediaSource = buildMediaSource(uri);

        // Each load() re-prepares the same player, replacing any earlier source.
        prepare();
    }

    private void prepare() {
        if (mediaSource == null) {
            return;
        }

        // This fires before the player is prepared, and again on every later prepare, including
        // the re-prepare after a behind-live-window error; it means a source is set, not that
        // audio is playing.
        if (listener != null) {
            listener.onPlayerReady(this);
        }

        // C.INDEX_UNSET marks that no resume position is stored
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) player.seekTo(resumeWindow, resumePosition);


        // The position is reset only when there is none to resume, so the seek above holds.
        player.prepare(mediaSource, !haveResumePosition, true);
        logDebug("prepare()");
    }


    private void reportError(Exception error) {
        // With no listener, the error is rethrown unchecked out of the player callback, which also
        // skips the resume-state handling that follows in onPlayerError.
        if (listener == null) {
            throw new RuntimeException(error);
        } else {
            listener.onPlayerError(this, error);
        }
    }

    public void release() {
        // Afterwards the player field is null; isPlaying() checks for that, and a second release()
        // only clears ready again.
        ready = false;
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    public boolean isPlaying() {
        // playWhenReady reports intent, so this is true while buffering and false after
        // STATE_ENDED pauses playback.
        return player != null && player.getPlayWhenReady();
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // This fires every time the state reaches STATE_READY, so the listener can hear
            // onPlaybackStarted more than once, for example after rebuffering.
            case Player.STATE_READY: {
                ready = true;
                if (listener != null) {
                    listener.onPlaybackStarted(this);
                }
                break;
            }
            case Player.STATE_ENDED: {
                // playback ended: rewind and pause
                player.seekTo(0L);
                player.setPlayWhenReady(false);
                break;
            }
        }
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String errorString = null;
        switch (error.type) {
            case ExoPlaybackException.TYPE_RENDERER:
                logDebug("Error: TYPE_RENDERER: " + error.getRendererException().getMessage());
                // Only decoder initialization failures produce a message; any other renderer error
                // leaves errorString null, so it is logged but not reported.
                Exception cause = error.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null decoderName means no decoder was found for the MIME type, e.g.
                    // mimeType audio/mp4a-latm gives "This device does not provide a decoder for
                    // audio/mp4a-latm"; a non-null name means a decoder exists but failed to
                    // start.
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = "Unable to query device decoders";
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = String.format("This device does not provide a secure decoder for %1$s", decoderInitializationException.mimeType);
                        } else {
                            errorString = String.format("This device does not provide a decoder for %1$s", decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = String.format("Unable to instantiate decoder %1$s", decoderInitializationException.decoderName);
                    }
                }
                break;
            case ExoPlaybackException.TYPE_SOURCE: {
                logDebug("Error: TYPE_SOURCE: " + error.getSourceException().getMessage());
                // Local files and connected devices share the generic string resource; only a
                // remote URI with no network connection gets "No connection".
                if (Util.isLocalFileUri(mediaUri)) {
                    errorString = context.getString(R.string.errors_occurred);
                } else if (RadioUtils.isNetworkConnected(context)) {
                    errorString = context.getString(R.string.errors_occurred);
                } else {
                    errorString = "No connection";
                }
                break;
            }
            case ExoPlaybackException.TYPE_UNEXPECTED: {
                logDebug("Error: TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                errorString = context.getString(R.string.errors_occurred);
                break;
            }
            default: {
                logDebug("Error: TYPE_Other");
                errorString = "Unknown error";
            }
        }


        // Only renderer errors other than decoder initialization leave this null.
        if (errorString != null) {
            logDebug(errorString);
            reportError(new Exception(errorString));
        }

        // Clearing first sets resumeWindow to C.INDEX_UNSET, so prepare() skips the seek and starts fresh.
        if (isBehindLiveWindow(error)) {
            clearResumeState();
            prepare();
            logDebug("isBehindLiveWindow, resumeWindow: " + resumeWindow + ", resumePosition: " + resumePosition);
            return;
        }
        // The saved window and position are used only by the next prepare(), which runs on the
        // next load(); a later load, even of another URI, seeks there first.
        saveResumeState();
        logDebug("resumeWindow: " + resumeWindow + ", resumePosition: " + resumePosition);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }


    private void saveResumeState() {
        resumeWindow = player.getCurrentWindowIndex();
        // Clamped at zero so a negative position is never stored as a seek target.
        resumePosition = Math.max(0, player.getCurrentPosition());
    }

    private void clearResumeState() {
        resumeWindow = C.INDEX_UNSET;
        // prepare() checks only resumeWindow.
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Only source errors (TYPE_SOURCE) qualify. The cause chain is walked until a
     * BehindLiveWindowException or a null cause is found.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

}
