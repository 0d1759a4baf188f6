// Stand-in for ExoPlayer 2's DefaultTrackSelector (shrunk name c.c, as RadioPlayer calls it). The
// stand-in player selects no tracks.
package com.google.android.exoplayer2.c;

public class c {

    public c(f.a_2 trackSelectionFactory) {
    }
}
