/*
 * Receives either extracted stream info or an error message string.
 */
package com.quarivex.hdplayer.tools;

import com.quarivex.hdplayer.tools.stream.StreamInfo;

public interface ExtractionListener {
        void onInfo(StreamInfo info);

        void onError(String errorMessage);
    }
