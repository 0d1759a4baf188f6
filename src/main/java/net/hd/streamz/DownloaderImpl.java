package net.hd.streamz;

import com.quarivex.hdplayer.tools.Downloader;
import com.quarivex.hdplayer.tools.exceptions.ReCaptchaException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Downloader over OkHttp. The system property "youtube.base" (e.g. http://127.0.0.1:8090),
 * when set, takes the place of https://www.youtube.com at the start of each url.
 */
public class DownloaderImpl implements Downloader {

    private static final String YOUTUBE = "https://www.youtube.com";
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.181 Safari/537.36";

    private static DownloaderImpl instance;
    private final OkHttpClient client;

    private DownloaderImpl(OkHttpClient.Builder builder) {
        client = builder.readTimeout(30, TimeUnit.SECONDS).build();
    }

    /**
     * Makes the shared instance from the given builder, or from a new one when it is null.
     */
    public static DownloaderImpl init(OkHttpClient.Builder builder) {
        instance = new DownloaderImpl(builder != null ? builder : new OkHttpClient.Builder());
        return instance;
    }

    @Override
    public String download(String siteUrl) throws IOException, ReCaptchaException {
        String base = System.getProperty("youtube.base");
        if (base != null && siteUrl.startsWith(YOUTUBE)) {
            siteUrl = base + siteUrl.substring(YOUTUBE.length());
        }
        Request request = new Request.Builder().url(siteUrl).header("User-Agent", USER_AGENT).build();
        try (Response response = client.newCall(request).execute()) {
            // YouTube answers 429 with its reCAPTCHA page.
            if (response.code() == 429) {
                throw new ReCaptchaException("reCAPTCHA challenge requested");
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + siteUrl);
            }
            return response.body().string();
        }
    }
}
