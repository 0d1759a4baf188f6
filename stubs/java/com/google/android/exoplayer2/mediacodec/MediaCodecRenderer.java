// Stand-in for ExoPlayer 2's MediaCodecRenderer: only the exception type RadioPlayer checks for.
// The stand-in player decodes nothing, so it never raises it.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {
        /** The mime type that no decoder could be made for. */
        public String mimeType;
        /** Whether a secure decoder was needed. */
        public boolean secureDecoderRequired;
        /** The decoder that failed to start, or null when none was found. */
        public String decoderName;
    }
}
