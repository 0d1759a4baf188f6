// Stand-in for ExoPlayer 2's AdaptiveTrackSelection (shrunk name c.a_2) and its Factory (a_2.a_3),
// as RadioPlayer calls them. The track selector (c.c) does the selecting.
package com.google.android.exoplayer2.c;

import com.google.android.exoplayer2.upstream.i;

public class a_2 {

    public static final class a_3 implements f.a_2 {

        public a_3(i bandwidthMeter) {
        }
    }
}
