package com.quarivex.hdplayer.tools;

import java.util.Collections;
import java.util.List;

/**
 * A fixed registry holding one service with id 0. The list is unmodifiable, so services cannot be
 * added at runtime.
 */
public final class ServiceList {

    public static final com.quarivex.hdplayer.tools.services.youtube.YoutubeService YOUTUBE = new com.quarivex.hdplayer.tools.services.youtube.YoutubeService(0);
    private static final List<com.quarivex.hdplayer.tools.services.youtube.YoutubeService> SERVICES = Collections.unmodifiableList(Collections.singletonList(YOUTUBE));

    public static List<com.quarivex.hdplayer.tools.services.youtube.YoutubeService> getServices() {
        return SERVICES;
    }

}
