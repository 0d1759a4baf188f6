// Stand-in for ExoPlayer 2's Player (shrunk name s) and its EventListener (s.a_2), as RadioPlayer
// implements it.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.c.g;
import com.google.android.exoplayer2.source.v;

public interface s {

    interface a_2 {
        void a(aa timeline, Object manifest, int reason);

        void a(v trackGroups, g trackSelections);

        void a(boolean isLoading);

        /** State 1 idle, 2 buffering, 3 ready, 4 ended. */
        void a(boolean playWhenReady, int playbackState);

        void a_(int repeatMode);

        void a(ExoPlaybackException error);

        void a(r playbackParameters);

        void a();
    }
}
