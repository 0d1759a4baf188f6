// Stand-in for ExoPlayer 2's ExtractorMediaSource and its Factory (shrunk names source.j, j.a_2), as
// RadioPlayer calls them.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.e;

public final class j {

    public static class a_2 {
        protected final e.a_2 dataSourceFactory;

        public a_2(e.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource */
        public m a(Uri uri) {
            return new m(uri, dataSourceFactory);
        }
    }
}
