// Stand-in for ExoPlayer 2's TrackSelectionArray (shrunk name c.g, as RadioPlayer's listener names it).
package com.google.android.exoplayer2.c;

public final class g {
}
