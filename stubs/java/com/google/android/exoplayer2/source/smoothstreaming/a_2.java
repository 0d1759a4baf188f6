// Stand-in for ExoPlayer 2's DefaultSsChunkSource and its Factory (shrunk names smoothstreaming.a_2,
// a_2.a_3), as RadioPlayer calls them.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.e;

public final class a_2 {

    public static final class a_3 {
        final e.a_2 dataSourceFactory;

        public a_3(e.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
