/*
 * Registers YouTube as a streaming service for audio, video and live media. For each link it hands
 * out a fresh link handler and an extractor bound to that handler.
 */
package com.quarivex.hdplayer.tools.services.youtube;

import com.quarivex.hdplayer.tools.LinkHandler;
import com.quarivex.hdplayer.tools.StreamingService;
import com.quarivex.hdplayer.tools.stream.StreamExtractor;

import java.util.Arrays;

import static com.quarivex.hdplayer.tools.StreamingService.ServiceInfo.MediaType.AUDIO;
import static com.quarivex.hdplayer.tools.StreamingService.ServiceInfo.MediaType.LIVE;
import static com.quarivex.hdplayer.tools.StreamingService.ServiceInfo.MediaType.VIDEO;

public class YoutubeService extends StreamingService {

    public YoutubeService(int id) {
        super(id, "YouTube", Arrays.asList(AUDIO, VIDEO, LIVE));
    }

    @Override
    public StreamExtractor extractInfo(LinkHandler linkHandler) {
        // A new extractor on each call; its fetchPage must run before any of its getters.
        return new YoutubeStreamExtractor(linkHandler);
    }

    /**
     * A new handler on each call, so fetches on different threads never share one.
     */
    @Override
    public LinkHandler getLinkHandlerFactory() {
        return new YoutubeLinkHandler();
    }
}
