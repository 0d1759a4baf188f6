// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory and its default request properties, as
// RadioPlayer calls them: opens http(s) URIs with HttpURLConnection, sending the user agent and the
// request properties.
package com.google.android.exoplayer2.upstream;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;
    private final RequestProperties defaultRequestProperties = new RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent, Object transferListener) {
        this.userAgent = userAgent;
    }

    public RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("User-Agent", userAgent);
            for (Map.Entry<String, String> property : defaultRequestProperties.snapshot().entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            // Answers of 400 and above throw here.
            return connection.getInputStream();
        };
    }

    public static final class RequestProperties {
        private final Map<String, String> properties = new HashMap<>();

        /** Adds the given properties, replacing those with the same names. */
        public synchronized void set(Map<String, String> properties) {
            this.properties.putAll(properties);
        }

        synchronized Map<String, String> snapshot() {
            return new HashMap<>(properties);
        }
    }
}
