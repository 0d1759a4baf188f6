// Stand-in for ExoPlayer 2's MediaSource (shrunk name source.m, as RadioPlayer names it): the URI
// and the data source factory that opens it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.c.c;
import com.google.android.exoplayer2.upstream.e;

import java.io.IOException;
import java.io.InputStream;

public class m {

    public final Uri uri;
    private final e.a_2 dataSourceFactory;

    public m(Uri uri, e.a_2 dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Opens the media; the track selector chooses among its tracks where it has any. */
    public InputStream open(c trackSelector) throws IOException {
        return dataSourceFactory.createDataSource().open(uri);
    }
}
