// Stand-in for ExoPlayer 2's DashMediaSource and its Factory (shrunk names dash.c, c.c_2), as
// RadioPlayer calls them. The stand-in opens the manifest with the manifest data source factory,
// or with the chunk source's one when that is null (as RadioPlayer passes it).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.upstream.e;

public final class c {

    public static final class c_2 {
        private final e.a_2 dataSourceFactory;

        public c_2(f.a_2 chunkSourceFactory, e.a_2 manifestDataSourceFactory) {
            dataSourceFactory = manifestDataSourceFactory != null
                    ? manifestDataSourceFactory : chunkSourceFactory.dataSourceFactory;
        }

        /** createMediaSource */
        public m a(Uri uri) {
            return new m(uri, dataSourceFactory);
        }
    }
}
