package com.quarivex.hdplayer.tools.stream;

public class AudioStream extends StreamItem {

    private final int bitrate;

    public AudioStream(String url, MediaFormat format, int bitrate) {
        super(url, format);
        this.bitrate = bitrate;
    }

    /**
     * @return the average bitrate in bits per second
     */
    public int getBitrate() {
        return bitrate;
    }
}
