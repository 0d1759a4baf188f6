// Stand-in for ExoPlayer 2's DefaultDashChunkSource and its Factory (shrunk names dash.f, f.a_2), as
// RadioPlayer calls them.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.e;

public final class f {

    public static final class a_2 {
        final e.a_2 dataSourceFactory;

        public a_2(e.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
