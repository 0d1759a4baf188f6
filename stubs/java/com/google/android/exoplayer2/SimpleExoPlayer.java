// Stand-in for ExoPlayer 2's SimpleExoPlayer, as RadioPlayer calls it. It decodes and outputs
// nothing: prepare opens the media source on a background thread and, on the main looper, tells the
// listeners STATE_READY once the first byte can be read, or hands them a source
// ExoPlaybackException when the source cannot be opened or is empty. The track
// selector it is made with chooses the source's track where it has several.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DefaultTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = Player.STATE_IDLE;
    private int windowIndex;
    private long positionMs;
    private long positionSetAt;
    // Bumped by each prepare and by release, so a stale background result is dropped.
    private int generation;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /** No video is rendered, so these are never called. */
    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        seekTo(getCurrentPosition());
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        seekTo(positionMs);
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionSetAt = SystemClock.elapsedRealtime();
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** Advances while ready and playWhenReady. */
    public long getCurrentPosition() {
        if (state == Player.STATE_READY && playWhenReady) {
            return positionMs + SystemClock.elapsedRealtime() - positionSetAt;
        }
        return positionMs;
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int token = ++generation;
        if (resetPosition) {
            seekTo(0, 0);
        }
        state = Player.STATE_BUFFERING;
        new Thread(() -> {
            IOException error = null;
            try (InputStream in = mediaSource.open(trackSelector)) {
                if (in.read() == -1) {
                    throw new EOFException("No media data: " + mediaSource.uri);
                }
            } catch (IOException e) {
                error = e;
            }
            final IOException result = error;
            handler.post(() -> {
                if (token != generation) {
                    return;
                }
                if (result == null) {
                    state = Player.STATE_READY;
                    seekTo(positionMs);
                    for (Player.EventListener listener : new ArrayList<>(listeners)) {
                        listener.onPlayerStateChanged(playWhenReady, Player.STATE_READY);
                    }
                } else {
                    state = Player.STATE_IDLE;
                    ExoPlaybackException exception = ExoPlaybackException.createForSource(result);
                    for (Player.EventListener listener : new ArrayList<>(listeners)) {
                        listener.onPlayerError(exception);
                    }
                }
            });
        }, "ExoPlayerStandIn").start();
    }

    /** Stops it; no listener hears anything afterwards. */
    public void release() {
        generation++;
        state = Player.STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }
}
