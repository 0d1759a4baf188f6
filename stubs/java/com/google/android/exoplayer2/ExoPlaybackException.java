// Stand-in for ExoPlayer 2's ExoPlaybackException: type (0 source, 1 renderer, 2 unexpected) and cause.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    /** The type of the error: 0 source, 1 renderer, 2 unexpected. */
    public final int a;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        a = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(0, cause);
    }

    /** The source error (type 0). */
    public IOException a() {
        return (IOException) getCause();
    }

    /** The renderer error (type 1). */
    public Exception b() {
        return (Exception) getCause();
    }

    /** The unexpected error (type 2). */
    public RuntimeException c() {
        return (RuntimeException) getCause();
    }
}
