// Stand-in for ExoPlayer 2's DataSource and its Factory (shrunk names upstream.e, e.a_2), as
// RadioPlayer names them: a data source opens a URI for reading.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface e {

    InputStream open(Uri uri) throws IOException;

    interface a_2 {
        e createDataSource();
    }
}
