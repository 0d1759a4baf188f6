package com.quarivex.hdplayer.tools.stream;

/**
 * The container of a stream, found from its mime type ("video/mp4; codecs=...").
 */
public enum MediaFormat {
    MPEG_4("MPEG-4", "mp4", "video/mp4"),
    WEBM("WebM", "webm", "video/webm"),
    v3GPP("3GPP", "3gp", "video/3gpp"),
    M4A("m4a", "m4a", "audio/mp4"),
    WEBMA("WebM", "webm", "audio/webm");

    private final String name;
    private final String suffix;
    private final String mimeType;

    MediaFormat(String name, String suffix, String mimeType) {
        this.name = name;
        this.suffix = suffix;
        this.mimeType = mimeType;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * @return the format whose mime type starts the given one, or null for an unknown one
     */
    public static MediaFormat fromMimeType(String mimeType) {
        for (MediaFormat f : values()) {
            if (mimeType.startsWith(f.mimeType)) {
                return f;
            }
        }
        return null;
    }
}
