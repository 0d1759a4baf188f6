// Stand-in for YouTube's watch pages and the streams they name (YouTube cannot be reached here),
// on 127.0.0.1 only, for runs and tests on this machine. The app's DownloaderImpl is pointed at it
// by the system property youtube.base=http://127.0.0.1:8090.
package stubs.youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves
 * <ul>
 * <li>/watch?v=ID: a watch page holding {@code var ytInitialPlayerResponse = {...};} with
 * playabilityStatus, videoDetails and streamingData (muxed "formats", "adaptiveFormats", or for
 * the live video "hlsManifestUrl"); an id it does not know gets status ERROR, "Video unavailable";</li>
 * <li>/videoplayback?id=ID&amp;itag=N: the bytes of that stream (other parameters are ignored);</li>
 * <li>/hls/ID/index.m3u8 and /hls/ID/segN.ts: the live video's sliding playlist and its segments.</li>
 * </ul>
 */
public class WatchServer {
    public static final int PORT = 8090;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** Muxed 360p and 720p mp4, video-only 1080p mp4 and 480p webm, audio m4a 128k and webm 160k. */
    public static final String VIDEO_ID = "hdDemoClip1";
    /** One muxed 360p mp4 and one m4a audio stream. */
    public static final String SHORT_ID = "hdMusicClp2";
    /** Live, with an HLS playlist and no formats. */
    public static final String LIVE_ID = "hdLiveNews1";
    /** Well formed, but not served. */
    public static final String UNKNOWN_ID = "hdNoSuchVid";

    /** itag, mimeType, adaptive, width, height, qualityLabel, bitrate. */
    private record Format(int itag, String mime, boolean adaptive, int width, int height, String quality, int bitrate) {
    }

    private record Video(String title, boolean live, List<Format> formats) {
    }

    private static final Map<String, Video> VIDEOS = Map.of(
            VIDEO_ID, new Video("Demo \"Clip\" 1: Sea & Sky", false, List.of(
                    new Format(18, "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", false, 640, 360, "360p", 500000),
                    new Format(22, "video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"", false, 1280, 720, "720p", 1500000),
                    new Format(137, "video/mp4; codecs=\"avc1.640028\"", true, 1920, 1080, "1080p", 4000000),
                    // Ciphered: no plain url, so the extractor leaves it out.
                    new Format(248, "video/webm; codecs=\"vp9\"", true, 1920, 1080, "1080p", 3000000),
                    new Format(244, "video/webm; codecs=\"vp9\"", true, 854, 480, "480p", 800000),
                    new Format(140, "audio/mp4; codecs=\"mp4a.40.2\"", true, 0, 0, null, 128000),
                    new Format(251, "audio/webm; codecs=\"opus\"", true, 0, 0, null, 160000))),
            SHORT_ID, new Video("Music Clip 2", false, List.of(
                    new Format(18, "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", false, 640, 360, "360p", 500000),
                    new Format(140, "audio/mp4; codecs=\"mp4a.40.2\"", true, 0, 0, null, 128000))),
            LIVE_ID, new Video("Live News 24/7", true, List.of()));

    private static final Pattern SEGMENT = Pattern.compile("/hls/([\\w-]{11})/(index\\.m3u8|seg(\\d+)\\.ts)");
    private static HttpServer server;

    /** Starts the server once (per class loader); later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", WatchServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "youtube-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("YouTube stand-in on " + BASE + ": /watch?v=" + VIDEO_ID + ", " + SHORT_ID + ", " + LIVE_ID);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery();
            Matcher hls = SEGMENT.matcher(path);
            if (path.equals("/watch")) {
                Video v = VIDEOS.get(param(query, "v"));
                send(ex, 200, "text/html; charset=utf-8", watchPage(param(query, "v"), v).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/videoplayback") && find(param(query, "id"), param(query, "itag")) != null) {
                send(ex, 200, find(param(query, "id"), param(query, "itag")).mime().split(";")[0], bytes(4096));
            } else if (hls.matches() && VIDEOS.containsKey(hls.group(1)) && VIDEOS.get(hls.group(1)).live()) {
                if (hls.group(3) == null) {
                    send(ex, 200, "application/vnd.apple.mpegurl", playlist().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "video/mp2t", bytes(188 * 16));
                }
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static String watchPage(String id, Video v) {
        String response;
        if (v == null) {
            response = "{\"playabilityStatus\":{\"status\":\"ERROR\",\"reason\":\"Video unavailable\"}}";
        } else {
            StringBuilder formats = new StringBuilder();
            StringBuilder adaptive = new StringBuilder();
            for (Format f : v.formats()) {
                StringBuilder b = f.adaptive() ? adaptive : formats;
                b.append(b.length() == 0 ? "" : ",").append("{\"itag\":").append(f.itag())
                        .append(f.itag() == 248 ? ",\"signatureCipher\":\"s=xyz\\u0026sp=sig\\u0026url=" + BASE + "/videoplayback\""
                                : ",\"url\":\"" + BASE + "/videoplayback?expire=0\\u0026id=" + id + "\\u0026itag=" + f.itag() + "\"")
                        .append(",\"mimeType\":").append(quote(f.mime()))
                        .append(f.quality() == null ? ",\"bitrate\":" + (f.bitrate() + 2000) + ",\"averageBitrate\":" + f.bitrate()
                                : ",\"bitrate\":" + f.bitrate() + ",\"width\":" + f.width() + ",\"height\":" + f.height() + ",\"qualityLabel\":\"" + f.quality() + "\"")
                        .append('}');
            }
            String streaming = v.live() ? "\"hlsManifestUrl\":\"" + BASE + "/hls/" + id + "/index.m3u8\""
                    : "\"formats\":[" + formats + "],\"adaptiveFormats\":[" + adaptive + "]";
            response = "{\"responseContext\":{},\"playabilityStatus\":{\"status\":\"OK\"},"
                    + "\"streamingData\":{\"expiresInSeconds\":\"21540\"," + streaming + "},"
                    + "\"videoDetails\":{\"videoId\":\"" + id + "\",\"title\":" + quote(v.title())
                    + ",\"isLiveContent\":" + v.live() + (v.live() ? ",\"isLive\":true" : "") + "}}";
        }
        return "<!DOCTYPE html><html><head><title>YouTube</title></head><body><div id=\"player\"></div>"
                + "<script nonce=\"n\">var ytInitialPlayerResponse = " + response
                + ";var meta = document.createElement('meta');</script>"
                + "<script nonce=\"n\">var ytInitialData = {\"contents\":{}};</script></body></html>";
    }

    /** A live window of three 6-second segments that moves on with the clock. */
    private static String playlist() {
        long first = System.currentTimeMillis() / 6000 - 3;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long i = first; i < first + 3; i++) {
            b.append("#EXTINF:6.0,\nseg").append(i).append(".ts\n");
        }
        return b.toString();
    }

    private static Format find(String id, String itag) {
        Video v = VIDEOS.get(id);
        for (Format f : v == null ? List.<Format>of() : v.formats()) {
            if (String.valueOf(f.itag()).equals(itag) && f.itag() != 248) {
                return f;
            }
        }
        return null;
    }

    /** Transport-stream-shaped filler: packets of 188 bytes, each starting with the sync byte. */
    private static byte[] bytes(int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = i % 188 == 0 ? 0x47 : (byte) i;
        }
        return b;
    }

    private static String param(String query, String name) {
        for (String p : query == null ? new String[0] : query.split("&")) {
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
