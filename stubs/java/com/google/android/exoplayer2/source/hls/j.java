// Stand-in for ExoPlayer 2's HlsMediaSource and its Factory (shrunk names hls.j, j.a_2), as
// RadioPlayer calls them. The stand-in opens the playlist itself.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.upstream.e;

public final class j {

    public static final class a_2 {
        private final e.a_2 dataSourceFactory;

        public a_2(e.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource */
        public m a(Uri uri) {
            return new m(uri, dataSourceFactory);
        }
    }
}
