/*
 * Kinds of stream; the YouTube extractor returns VIDEO_STREAM or LIVE_STREAM.
 */
package com.quarivex.hdplayer.tools.stream;

public enum StreamType {
    VIDEO_STREAM,
    LIVE_STREAM,
    AUDIO_LIVE_STREAM
}
