// Stand-in for ExoPlayer 2's DataSource and its Factory, as RadioPlayer names them: a data source
// opens a URI for reading.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
