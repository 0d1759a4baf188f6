package com.quarivex.hdplayer.tools.stream;

/**
 * A video stream, with its sound (muxed) or without it (video only).
 */
public class StreamFormat extends StreamItem {

    private final String resolution;
    private final int height;
    private final boolean videoOnly;

    public StreamFormat(String url, MediaFormat format, String resolution, int height, boolean videoOnly) {
        super(url, format);
        this.resolution = resolution;
        this.height = height;
        this.videoOnly = videoOnly;
    }

    /**
     * @return the quality label, e.g. "720p" or "1080p60"
     */
    public String getResolution() {
        return resolution;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVideoOnly() {
        return videoOnly;
    }
}
