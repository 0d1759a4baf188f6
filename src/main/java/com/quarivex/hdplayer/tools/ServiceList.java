/*
 * Holds the one registered streaming service, a YoutubeService with id 0, in an unmodifiable list
 * that ExtractionHub.getServiceById searches.
 */
package com.quarivex.hdplayer.tools;

import com.quarivex.hdplayer.tools.services.youtube.YoutubeService;

import java.util.Collections;
import java.util.List;

public final class ServiceList {

    public static final YoutubeService YOUTUBE = new YoutubeService(0);
    private static final List<YoutubeService> SERVICES = Collections.unmodifiableList(Collections.singletonList(YOUTUBE));

    public static List<YoutubeService> getServices() {
        return SERVICES;
    }

}
