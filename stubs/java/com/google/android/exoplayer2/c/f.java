// Stand-in for ExoPlayer 2's TrackSelection (shrunk name c.f) and its Factory (f.a_2), as RadioPlayer
// names them.
package com.google.android.exoplayer2.c;

public interface f {

    interface a_2 {
    }
}
