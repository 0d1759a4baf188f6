// Stand-in for ExoPlayer 2's TrackGroupArray, as RadioPlayer's listener names it.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
