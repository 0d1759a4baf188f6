// Stand-in for ExoPlayer 2's AdaptiveTrackSelection and its Factory, as RadioPlayer calls them. The
// track selector (DefaultTrackSelector) does the selecting.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
