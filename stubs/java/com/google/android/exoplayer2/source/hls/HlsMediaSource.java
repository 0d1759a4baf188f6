// Stand-in for ExoPlayer 2's HlsMediaSource and its Factory, as RadioPlayer calls them. The stand-
// in opens the playlist itself, as the extractor source does; a master playlist (#EXT-X-STREAM-INF
// lines with BANDWIDTH, each followed by its variant's URI) opens the variant that the track
// selector chooses instead.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only playlist text comes back, with one variant picked when it is opened; ExoPlayer instead
 * parses the playlist, loads its media segments and switches variants during playback.
 */
public final class HlsMediaSource {

    private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");

    public static final class Factory extends ExtractorMediaSource.Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        @Override
        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(uri, dataSourceFactory) {
                @Override
                public InputStream open(DefaultTrackSelector trackSelector) throws IOException {
                    StringBuilder playlist = new StringBuilder();
                    List<String> variants = new ArrayList<>();
                    List<Long> bandwidths = new ArrayList<>();
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(super.open(trackSelector), StandardCharsets.UTF_8))) {
                        for (String line = in.readLine(), next; line != null; line = next) {
                            next = in.readLine();
                            playlist.append(line).append('\n');
                            Matcher bandwidth = BANDWIDTH.matcher(line);
                            if (line.startsWith("#EXT-X-STREAM-INF:") && bandwidth.find() && next != null) {
                                bandwidths.add(Long.parseLong(bandwidth.group(1)));
                                variants.add(next.trim());
                            }
                        }
                    }
                    if (variants.isEmpty()) {
                        return new ByteArrayInputStream(playlist.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // The variant is picked once, here; for example, bandwidths 800000 then 200000
                    // give index 1 with forceLowestBitrate set, else index 0.
                    String variant = variants.get(trackSelector.selectVariant(bandwidths));
                    return dataSourceFactory.createDataSource().open(Uri.parse(URI.create(uri.toString()).resolve(variant).toString()));
                }
            };
        }
    }
}
