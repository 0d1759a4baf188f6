package com.quarivex.hdplayer.tools.stream;

import com.quarivex.hdplayer.tools.StreamingService;
import com.quarivex.hdplayer.tools.exceptions.ExtractionException;
import com.quarivex.hdplayer.tools.utils.StreamFormats;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class StreamInfo implements Serializable {

    private final StreamType streamType;
    private final String title;
    private final String streamUrl;
    private final List<StreamFormat> videoStreams;
    private final List<StreamFormat> videoOnlyStreams;
    private final List<AudioStream> audioStreams;

    public StreamInfo(StreamType streamType, String title, String streamUrl, List<StreamFormat> videoStreams,
                      List<StreamFormat> videoOnlyStreams, List<AudioStream> audioStreams) {
        this.streamType = streamType;
        this.title = title;
        this.streamUrl = streamUrl;
        this.videoStreams = videoStreams;
        this.videoOnlyStreams = videoOnlyStreams;
        this.audioStreams = audioStreams;
    }

    /**
     * Downloads and reads the page of the given link through the service's extractor.
     */
    public static StreamInfo getInfo(StreamingService service, String url) throws IOException, ExtractionException {
        StreamExtractor extractor = service.getStreamExtractor(url);
        extractor.fetchPage();
        return new StreamInfo(extractor.getStreamType(), extractor.getName(), extractor.getHlsUrl(),
                extractor.getVideoStreams(), extractor.getVideoOnlyStreams(), extractor.getAudioStreams());
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the url that plays a live stream at once, or "" when there is none
     */
    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Muxed streams, with their sound.
     */
    public List<StreamFormat> getVideoStreams() {
        return videoStreams;
    }

    public List<StreamFormat> getVideoOnlyStreams() {
        return videoOnlyStreams;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    /**
     * @return the index of the default video stream in the list StreamFormats.buildFormatList
     * makes from this info's streams (highest first)
     */
    public int getDefaultSelection() {
        return StreamFormats.getDefaultVideoIndex(null, StreamFormats.buildFormatList(null, videoStreams, videoOnlyStreams, false));
    }
}
