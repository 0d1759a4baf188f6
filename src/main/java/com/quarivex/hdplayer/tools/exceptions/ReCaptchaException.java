package com.quarivex.hdplayer.tools.exceptions;

/**
 * The site answered with a reCAPTCHA challenge instead of the page.
 */
public class ReCaptchaException extends ExtractionException {

    public ReCaptchaException(String message) {
        super(message);
    }
}
