package com.quarivex.hdplayer.tools;

import com.quarivex.hdplayer.tools.exceptions.ParsingException;

public abstract class LinkHandler {

    /**
     * These empty defaults make getUrl() return the base URL until setUrl succeeds.
     */
    protected String id = "";
    protected String url = "";

    /**
     * Stores the given {@code url} and extracts its id.
     *
     * @param url the url to handle
     * @return this {@link LinkHandler} object
     * @throws ParsingException if the id can not be extracted from the given {@code url}
     */
    public LinkHandler setUrl(String url) throws ParsingException {
        if (url == null) throw new IllegalArgumentException("url can not be null");

        // url is stored before extractId runs. If that throws ParsingException, the handler keeps
        // the new url with the old id.
        this.url = url;
        this.id = extractId(url);

        return this;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url == null || url.isEmpty() ? getBaseUrl() : url;
    }

    public abstract String getBaseUrl();

    /**
     * Will be called to find and return the id of the given url,
     * but should <b>not</b> set the provided URL.
     *
     * @param url the url
     * @return the extracted ID
     * @throws ParsingException if the id can not be extracted from the given {@code url}
     */
    public abstract String extractId(String url) throws ParsingException;
}
