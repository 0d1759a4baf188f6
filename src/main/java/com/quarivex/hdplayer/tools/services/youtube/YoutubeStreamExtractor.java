/*
 * StreamInfo.getInfo calls fetchPage and then the getters. fetchPage stores the two JSON objects
 * they share, so a getter called before it throws a NullPointerException. Each getter reads only
 * those objects and does no further download.
 */
package com.quarivex.hdplayer.tools.services.youtube;

import com.quarivex.hdplayer.tools.ExtractionHub;
import com.quarivex.hdplayer.tools.LinkHandler;
import com.quarivex.hdplayer.tools.exceptions.ExtractionException;
import com.quarivex.hdplayer.tools.exceptions.ParsingException;
import com.quarivex.hdplayer.tools.stream.AudioStream;
import com.quarivex.hdplayer.tools.stream.MediaFormat;
import com.quarivex.hdplayer.tools.stream.StreamExtractor;
import com.quarivex.hdplayer.tools.stream.StreamFormat;
import com.quarivex.hdplayer.tools.stream.StreamType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the player response a watch page holds (var ytInitialPlayerResponse = {...};):
 * playabilityStatus, videoDetails (title, isLive) and streamingData (hlsManifestUrl, the muxed
 * "formats" and the video-only and audio "adaptiveFormats"). Formats without a plain url or with
 * an unknown container are left out.
 */
public class YoutubeStreamExtractor extends StreamExtractor {

    /**
     * Matches up to and including the opening brace, so m.end() - 1 is the brace's index.
     */
    private static final Pattern PLAYER_RESPONSE = Pattern.compile("ytInitialPlayerResponse\\s*=\\s*\\{");

    private JSONObject videoDetails;
    private JSONObject streamingData;

    public YoutubeStreamExtractor(LinkHandler linkHandler) {
        super(linkHandler);
    }

    @Override
    public void fetchPage() throws IOException, ExtractionException {
        String page = ExtractionHub.getDownloader().download(getLinkHandler().getBaseUrl() + "/watch?v=" + getLinkHandler().getId());
        Matcher m = PLAYER_RESPONSE.matcher(page);
        if (!m.find()) {
            throw new ParsingException("Could not find the player response");
        }
        try {
            // The tokener reads the one object that starts at the brace and ignores what follows.
            JSONObject response = (JSONObject) new JSONTokener(page.substring(m.end() - 1)).nextValue();
            JSONObject status = response.optJSONObject("playabilityStatus");
            // A missing status passes. A status other than "OK" raises a plain ExtractionException
            // with the page's reason, not a ParsingException.
            if (status != null && !"OK".equals(status.optString("status"))) {
                throw new ExtractionException(status.optString("reason", "Video unavailable"));
            }
            // videoDetails is required: without it getJSONObject throws, and the catch turns that
            // into a ParsingException.
            videoDetails = response.getJSONObject("videoDetails");
            streamingData = response.optJSONObject("streamingData");
            // An empty object stands in, so the stream getters return "" and empty lists instead
            // of failing.
            if (streamingData == null) streamingData = new JSONObject();
        } catch (JSONException e) {
            throw new ParsingException("Could not read the player response", e);
        }
    }

    @Override
    public String getName() {
        return videoDetails.optString("title");
    }

    @Override
    public StreamType getStreamType() {
        // A missing isLive reads as false and gives VIDEO_STREAM; AUDIO_LIVE_STREAM is never
        // returned here.
        return videoDetails.optBoolean("isLive") ? StreamType.LIVE_STREAM : StreamType.VIDEO_STREAM;
    }

    @Override
    public String getHlsUrl() {
        return streamingData.optString("hlsManifestUrl");
    }

    @Override
    public List<StreamFormat> getVideoStreams() {
        return getVideoStreams("formats", false);
    }

    @Override
    public List<StreamFormat> getVideoOnlyStreams() {
        return getVideoStreams("adaptiveFormats", true);
    }

    @Override
    public List<AudioStream> getAudioStreams() {
        List<AudioStream> list = new ArrayList<>();
        for (JSONObject f : getFormats("adaptiveFormats", "audio/")) {
            // The bitrate is averageBitrate, else bitrate, else 0.
            list.add(new AudioStream(f.optString("url"), MediaFormat.fromMimeType(f.optString("mimeType")),
                    f.optInt("averageBitrate", f.optInt("bitrate"))));
        }
        return list;
    }

    private List<StreamFormat> getVideoStreams(String key, boolean videoOnly) {
        List<StreamFormat> list = new ArrayList<>();
        for (JSONObject f : getFormats(key, "video/")) {
            // Height is 0 when missing, and the label then falls back to the height, e.g. 720
            // gives "720p".
            int height = f.optInt("height");
            list.add(new StreamFormat(f.optString("url"), MediaFormat.fromMimeType(f.optString("mimeType")),
                    f.optString("qualityLabel", height + "p"), height, videoOnly));
        }
        return list;
    }

    private List<JSONObject> getFormats(String key, String mimePrefix) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray formats = streamingData.optJSONArray(key);
        for (int i = 0; formats != null && i < formats.length(); i++) {
            JSONObject f = formats.optJSONObject(i);
            String mime = f.optString("mimeType");
            // Keeps an entry only with the right prefix, a non-empty url and a known container.
            // "video/x-flv" is dropped, so the callers' fromMimeType is never null.
            if (mime.startsWith(mimePrefix) && !f.optString("url").isEmpty() && MediaFormat.fromMimeType(mime) != null) {
                list.add(f);
            }
        }
        return list;
    }
}
