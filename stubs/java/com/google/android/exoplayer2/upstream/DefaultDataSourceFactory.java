// Stand-in for ExoPlayer 2's DefaultDataSourceFactory, as RadioPlayer calls it: http(s) URIs go to
// the given base factory, local files are read directly, other URIs (content:, android.resource:)
// through the ContentResolver.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.util.Util;

import java.io.FileInputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, Object transferListener, DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        final DataSource httpDataSource = baseDataSourceFactory.createDataSource();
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
