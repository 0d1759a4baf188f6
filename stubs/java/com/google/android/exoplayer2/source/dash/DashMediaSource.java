// Stand-in for ExoPlayer 2's DashMediaSource and its Factory, as RadioPlayer calls them. The stand-
// in opens the manifest with the manifest data source factory, or with the chunk source's one when
// that is null (as RadioPlayer passes it).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            dataSourceFactory = manifestDataSourceFactory != null
                    ? manifestDataSourceFactory : chunkSourceFactory.dataSourceFactory;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(uri, dataSourceFactory);
        }
    }
}
