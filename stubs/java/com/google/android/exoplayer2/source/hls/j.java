// Stand-in for ExoPlayer 2's HlsMediaSource and its Factory (shrunk names hls.j, j.a_2), as
// RadioPlayer calls them. The stand-in opens the playlist itself, as the extractor source does.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.upstream.e;

public final class j {

    public static final class a_2 extends com.google.android.exoplayer2.source.j.a_2 {

        public a_2(e.a_2 dataSourceFactory) {
            super(dataSourceFactory);
        }
    }
}
