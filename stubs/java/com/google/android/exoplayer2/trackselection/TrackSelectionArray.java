// Stand-in for ExoPlayer 2's TrackSelectionArray, as RadioPlayer's listener names it.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
