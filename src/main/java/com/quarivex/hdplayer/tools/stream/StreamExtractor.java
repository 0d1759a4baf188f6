package com.quarivex.hdplayer.tools.stream;

import com.quarivex.hdplayer.tools.LinkHandler;
import com.quarivex.hdplayer.tools.exceptions.ExtractionException;

import java.io.IOException;
import java.util.List;

/**
 * Reads one stream's page, for the service that made it. fetchPage must run before the getters.
 */
public abstract class StreamExtractor {

    private final LinkHandler linkHandler;

    public StreamExtractor(LinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }

    public LinkHandler getLinkHandler() {
        return linkHandler;
    }

    public abstract void fetchPage() throws IOException, ExtractionException;

    public abstract String getName();

    public abstract StreamType getStreamType();

    /**
     * @return the HLS playlist url of a live stream, or "" when there is none
     */
    public abstract String getHlsUrl();

    public abstract List<StreamFormat> getVideoStreams();

    public abstract List<StreamFormat> getVideoOnlyStreams();

    public abstract List<AudioStream> getAudioStreams();
}
