package com.quarivex.hdplayer.tools.exceptions;

/**
 * A link without a readable id, or a page without a readable player response.
 */
public class ParsingException extends ExtractionException {

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
