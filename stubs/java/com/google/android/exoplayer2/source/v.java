// Stand-in for ExoPlayer 2's TrackGroupArray (shrunk name source.v, as RadioPlayer's listener names it).
package com.google.android.exoplayer2.source;

public final class v {
}
