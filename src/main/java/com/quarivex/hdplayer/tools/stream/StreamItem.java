package com.quarivex.hdplayer.tools.stream;

import java.io.Serializable;

/**
 * One playable stream of a video: its url and its container.
 */
public abstract class StreamItem implements Serializable {

    public final String url;
    private final MediaFormat format;

    public StreamItem(String url, MediaFormat format) {
        this.url = url;
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public MediaFormat getFormat() {
        return format;
    }
}
