/*
 * Extracts stream info on a new background thread for each call, using the service with id 0, and
 * passes the result or a fixed error message to the listener.
 */
package com.quarivex.hdplayer.tools;

import com.quarivex.hdplayer.tools.exceptions.ExtractionException;
import com.quarivex.hdplayer.tools.stream.StreamInfo;

import java.io.IOException;

public class StreamFetcher {

    private ExtractionListener listener;

    public void setListener(ExtractionListener listener) {
        this.listener = listener;
    }

    public void fetchStreamInfo(final String mediaUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Listener callbacks run on this worker thread, not the caller's; the listener
                    // field is read only when the result arrives, so one set after the call
                    // started can still be notified.
                    StreamInfo streamInfo = StreamInfo.getInfo(ExtractionHub.getServiceById(0), mediaUrl);
                    if (listener != null) {
                        listener.onInfo(streamInfo);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("Sorry, some errors occurred.");
                    }
                } catch (ExtractionException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("Sorry, some errors occurred.");
                    }
                }
            }
        }).start();
    }


}
