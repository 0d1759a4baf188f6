// Stand-in for ExoPlayer 2's DefaultBandwidthMeter, as RadioPlayer calls it.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
