package com.quarivex.hdplayer.tools.services.youtube;

import com.quarivex.hdplayer.tools.LinkHandler;
import com.quarivex.hdplayer.tools.exceptions.ParsingException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the 11-character video id from youtube.com/watch?v=ID (any other query parameters
 * before or after), youtu.be/ID, youtube.com/embed/ID, /shorts/ID, /live/ID, /v/ID and
 * youtube-nocookie.com/embed/ID links, with or without scheme, on www., m. or music.
 */
public class YoutubeLinkHandler extends LinkHandler {

    private static final Pattern ID = Pattern.compile("^(?:https?://)?(?:(?:www|m|music)\\.)?"
            + "(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:[^#]*&)?v=|(?:embed|shorts|live|v)/)|youtu\\.be/)"
            + "([\\w-]{11})(?![\\w-])", Pattern.CASE_INSENSITIVE);

    @Override
    public String getBaseUrl() {
        return "https://www.youtube.com";
    }

    @Override
    public String extractId(String url) throws ParsingException {
        Matcher m = ID.matcher(url.trim());
        if (!m.find()) {
            throw new ParsingException("Not a YouTube video link: " + url);
        }
        return m.group(1);
    }
}
