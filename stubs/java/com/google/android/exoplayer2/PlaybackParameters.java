// Stand-in for ExoPlayer 2's PlaybackParameters, as RadioPlayer's listener names it.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
