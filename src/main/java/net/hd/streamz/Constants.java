package net.hd.streamz;

/**
 * The steps through which the code reads its hidden strings, and the header name its backend
 * requests carry. This project writes no decoder: decrypt, decryptDomain and decode hand back
 * what they are given, and the values here and in Endpoints are this project's own, Base64 as
 * the callers' own Base64 step expects.
 */
public class Constants {
    /** "X-App-Signature": the header valued Utils.getValidSignatureHash. */
    public static final String encodedHeaderName = "WC1BcHAtU2lnbmF0dXJl";
    /** The same header name, as Utils.sendRequest names it. */
    public static final String headerKey = encodedHeaderName;

    public static String decrypt(String value) {
        return value;
    }

    public static String decryptDomain(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }
}
