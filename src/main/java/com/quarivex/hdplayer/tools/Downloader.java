package com.quarivex.hdplayer.tools;

import com.quarivex.hdplayer.tools.exceptions.ReCaptchaException;

import java.io.IOException;

/**
 * One instance is held at a time, set through ExtractionHub.setDownloader and shared by the whole
 * process.
 */
public interface Downloader {


        /**
         * Download the content at the supplied URL.
         *
         * @param siteUrl the URL to query for the content to download
         * @return the downloaded content
         *
         * @throws java.io.IOException          if read error
         * @throws ReCaptchaException if the download is blocked by a reCAPTCHA
         */
         String download(String siteUrl) throws IOException, ReCaptchaException;

    }
