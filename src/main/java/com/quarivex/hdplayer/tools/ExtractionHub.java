package com.quarivex.hdplayer.tools;

import com.quarivex.hdplayer.tools.exceptions.ExtractionException;

public class ExtractionHub {


    /**
     * Shared by the whole process without synchronisation. It stays null until setDownloader is
     * called.
     */
    private static Downloader downloader = null;

    /**
     * Set a new Downloader
     *
     * @param d the new downloader
     */
    public static void setDownloader(Downloader d) {
        downloader = d;
    }

    /**
     * @return the current downloader
     */
    public static Downloader getDownloader() {
        return downloader;
    }

    /**
     * Get the service by its id
     *
     * @param serviceId the service id
     * @return the service with the given {@code serviceId}
     * @throws ExtractionException thrown if there is no service with the given {@code serviceId}
     */
    public static StreamingService getServiceById(int serviceId) throws ExtractionException {
        // Linear search over the registered services. An unknown id such as 1 throws
        // ExtractionException with the message: There's no service with the id = "1".
        for (StreamingService s : ServiceList.getServices()) {
            if (s.getServiceId() == serviceId) {
                return s;
            }
        }
        throw new ExtractionException("There's no service with the id = \"" + serviceId + "\"");
    }


}
