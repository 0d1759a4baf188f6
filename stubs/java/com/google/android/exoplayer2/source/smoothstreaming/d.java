// Stand-in for ExoPlayer 2's SsMediaSource and its Factory (shrunk names smoothstreaming.d, d.a_2),
// as RadioPlayer calls them. The stand-in opens the manifest with the manifest data source
// factory, or with the chunk source's one when that is null (as RadioPlayer passes it).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.upstream.e;

public final class d {

    public static final class a_2 {
        private final e.a_2 dataSourceFactory;

        public a_2(com.google.android.exoplayer2.source.smoothstreaming.a_2.a_3 chunkSourceFactory,
                   e.a_2 manifestDataSourceFactory) {
            dataSourceFactory = manifestDataSourceFactory != null
                    ? manifestDataSourceFactory : chunkSourceFactory.dataSourceFactory;
        }

        /** createMediaSource */
        public m a(Uri uri) {
            return new m(uri, dataSourceFactory);
        }
    }
}
