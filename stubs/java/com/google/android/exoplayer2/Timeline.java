// Stand-in for ExoPlayer 2's Timeline, as RadioPlayer's listener names it.
package com.google.android.exoplayer2;

public final class Timeline {
}
