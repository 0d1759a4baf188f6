// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (shrunk name upstream.k, as RadioPlayer calls
// it): http(s) URIs go to the given base factory, local files are read directly, other URIs
// (content:, android.resource:) through the ContentResolver.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.util.Util;

import java.io.FileInputStream;

public final class k implements e.a_2 {

    private final Context context;
    private final e.a_2 baseDataSourceFactory;

    public k(Context context, Object transferListener, e.a_2 baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public e createDataSource() {
        final e httpDataSource = baseDataSourceFactory.createDataSource();
        return uri -> {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                return httpDataSource.open(uri);
            }
            if (Util.isLocalFileUri(uri)) {
                return new FileInputStream(uri.getPath());
            }
            return context.getContentResolver().openInputStream(uri);
        };
    }
}
