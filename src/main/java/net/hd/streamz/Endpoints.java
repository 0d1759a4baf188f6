package net.hd.streamz;

/**
 * The backend's address and paths as Utils.buildServerUrl reads them: each value goes through
 * Constants and then Base64. These are this project's own values, for the backend stand-in in
 * stubs/server on this machine: the fallback domain http://127.0.0.1:8089 (remote config "dpat"
 * comes first) and the plain paths named beside each field.
 */
public class Endpoints {
    /** "http://127.0.0.1:8089" */
    public static final String encodedDomain = "aHR0cDovLzEyNy4wLjAuMTo4MDg5";
    /** "/api/data.php": the data JSON that Splash and Main cache. */
    public static final String encodedPath1 = "L2FwaS9kYXRhLnBocA==";
    /** "/api/link.php?id=": followed by the id, "&quality=" and "&type=". */
    public static final String encodedPath2 = "L2FwaS9saW5rLnBocD9pZD0=";
    /** "/api/report.php?": followed by the report's query. */
    public static final String encodedPath3 = "L2FwaS9yZXBvcnQucGhwPw==";
    /** "/api/info.php": no caller builds path 4. */
    public static final String encodedPath4 = "L2FwaS9pbmZvLnBocA==";
    /** "/api/self.php": the "self" method's POST. */
    public static final String encodedPath5 = "L2FwaS9zZWxmLnBocA==";
}
