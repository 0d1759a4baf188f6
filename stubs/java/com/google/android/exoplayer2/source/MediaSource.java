// Stand-in for ExoPlayer 2's MediaSource, as RadioPlayer names it: the URI
// and the data source factory that opens it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

public class MediaSource {

    public final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public MediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Opens the media; the track selector chooses among its tracks where it has any. */
    public InputStream open(DefaultTrackSelector trackSelector) throws IOException {
        return dataSourceFactory.createDataSource().open(uri);
    }
}
