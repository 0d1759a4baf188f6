// Stand-in for ExoPlayer 2's SimpleExoPlayer (shrunk name z, as RadioPlayer calls it). It decodes
// and outputs nothing: prepare opens the media source on a background thread and, on the main
// looper, tells the listeners state 3 (ready) once the first byte can be read, or hands them a
// source ExoPlaybackException (type 0) when the source cannot be opened or is empty. The track
// selector it is made with chooses the source's track where it has several.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.c.c;
import com.google.android.exoplayer2.d.g;
import com.google.android.exoplayer2.source.m;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class z {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final c trackSelector;
    private final List<s.a_2> listeners = new ArrayList<>();
    private final List<g> videoListeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = 1;
    private int windowIndex;
    private long positionMs;
    private long positionSetAt;
    // Bumped by each prepare and by release, so a stale background result is dropped.
    private int generation;

    z(c trackSelector) {
        this.trackSelector = trackSelector;
    }

    /** addVideoListener. No video is rendered, so these are never called. */
    public void a(g listener) {
        videoListeners.add(listener);
    }

    /** addListener */
    public void a(s.a_2 listener) {
        listeners.add(listener);
    }

    /** setPlayWhenReady */
    public void a(boolean playWhenReady) {
        a(k());
        this.playWhenReady = playWhenReady;
    }

    /** getPlayWhenReady */
    public boolean a() {
        return playWhenReady;
    }

    /** seekTo(windowIndex, positionMs) */
    public void a(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        a(positionMs);
    }

    /** seekTo(positionMs) */
    public void a(long positionMs) {
        this.positionMs = positionMs;
        positionSetAt = SystemClock.elapsedRealtime();
    }

    /** getCurrentWindowIndex */
    public int d() {
        return windowIndex;
    }

    /** getCurrentPosition: advances while ready and playWhenReady. */
    public long k() {
        if (state == 3 && playWhenReady) {
            return positionMs + SystemClock.elapsedRealtime() - positionSetAt;
        }
        return positionMs;
    }

    /** prepare(mediaSource, resetPosition, resetState) */
    public void a(final m mediaSource, boolean resetPosition, boolean resetState) {
        final int token = ++generation;
        if (resetPosition) {
            a(0, 0);
        }
        state = 2;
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
                    state = 3;
                    a(positionMs);
                    for (s.a_2 listener : new ArrayList<>(listeners)) {
                        listener.a(playWhenReady, 3);
                    }
                } else {
                    state = 1;
                    ExoPlaybackException exception = ExoPlaybackException.createForSource(result);
                    for (s.a_2 listener : new ArrayList<>(listeners)) {
                        listener.a(exception);
                    }
                }
            });
        }, "ExoPlayerStandIn").start();
    }

    /** release: stops it; no listener hears anything afterwards. */
    public void b() {
        generation++;
        state = 1;
        listeners.clear();
        videoListeners.clear();
    }
}
