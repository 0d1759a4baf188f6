package com.quarivex.hdplayer.tools.exceptions;

/**
 * A link or page that could not be turned into stream info.
 */
public class ExtractionException extends Exception {

    public ExtractionException(String message) {
        super(message);
    }

    public ExtractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
