/*
 * Base for a streaming service that pairs a numeric id with a name and media-type list. It turns a
 * URL into a StreamExtractor in two steps: the subclass's LinkHandler parses the URL's id, then
 * the subclass builds the extractor from that handler.
 */
package com.quarivex.hdplayer.tools;

import com.quarivex.hdplayer.tools.exceptions.ParsingException;
import com.quarivex.hdplayer.tools.stream.StreamExtractor;

import java.util.Collections;
import java.util.List;

public abstract class StreamingService {

    private final int serviceId;
    private final ServiceInfo serviceInfo;

    public StreamingService(int id, String name, List<ServiceInfo.MediaType> capabilities) {
        serviceId = id;
        serviceInfo = new ServiceInfo(name, capabilities);
    }

    public abstract StreamExtractor extractInfo(LinkHandler linkHandler);

    public abstract LinkHandler getLinkHandlerFactory();

    public final int getServiceId() {
        return serviceId;
    }


    @Override
    public String toString() {
        // For example, id 0 with the name "Demo" gives "0:Demo".
        return serviceId + ":" + serviceInfo.getName();
    }

    public static class ServiceInfo {

        public enum MediaType {
            AUDIO,
            VIDEO,
            LIVE
        }

        private final String name;
        private final List<MediaType> mediaTypes;

        public ServiceInfo(String name, List<MediaType> mediaTypes) {

            this.name = name;
            // The caller's list is wrapped, not copied, so later changes to it show through; a
            // null list throws NullPointerException here.
            this.mediaTypes = Collections.unmodifiableList(mediaTypes);
        }

        public String getName() {
            return name;
        }
    }

    public StreamExtractor getStreamExtractor(String url) throws ParsingException {
        // setUrl throws IllegalArgumentException on a null URL and ParsingException when no id can
        // be extracted, so extractInfo only receives a handler whose id was extracted.
        return extractInfo(getLinkHandlerFactory().setUrl(url));
    }

}
