// Stand-in for ExoPlayer 2's DefaultTrackSelector, as RadioPlayer calls it. Of an
// HLS master playlist's variants it selects the first listed, or the one with the lowest bandwidth
// when forceLowestBitrate is set.
package com.google.android.exoplayer2.trackselection;

import java.util.List;

public class DefaultTrackSelector {

    private volatile boolean forceLowestBitrate;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    /** setParameters with forceLowestBitrate */
    public void setForceLowestBitrate(boolean forceLowestBitrate) {
        this.forceLowestBitrate = forceLowestBitrate;
    }

    /** The index of the variant to play, given the variants' bandwidths in the order listed. */
    public int selectVariant(List<Long> bandwidths) {
        int selected = 0;
        for (int i = 1; forceLowestBitrate && i < bandwidths.size(); i++) {
            if (bandwidths.get(i) < bandwidths.get(selected)) {
                selected = i;
            }
        }
        return selected;
    }
}
