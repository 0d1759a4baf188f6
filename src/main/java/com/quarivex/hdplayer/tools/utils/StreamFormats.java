package com.quarivex.hdplayer.tools.utils;

import android.content.Context;

import com.quarivex.hdplayer.tools.stream.AudioStream;
import com.quarivex.hdplayer.tools.stream.StreamFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The video list the options dialog shows, and the streams it picks first. The context is not
 * read: the defaults are fixed.
 */
public final class StreamFormats {

    /**
     * The default video is the best one up to this height.
     */
    public static final int DEFAULT_HEIGHT = 720;

    private StreamFormats() {
    }

    /**
     * Muxed and video-only streams in one list, sorted by height (highest first unless
     * ascending). At the same height a muxed stream comes before a video-only one.
     */
    public static List<StreamFormat> buildFormatList(Context context, List<StreamFormat> videoStreams,
                                                     List<StreamFormat> videoOnlyStreams, boolean ascending) {
        List<StreamFormat> list = new ArrayList<>(videoStreams);
        list.addAll(videoOnlyStreams);
        // The sort is stable, so muxed streams stay ahead of video-only ones of the same height.
        Collections.sort(list, (a, b) -> ascending ? a.getHeight() - b.getHeight() : b.getHeight() - a.getHeight());
        return list;
    }

    public static List<StreamFormat> getSortedVideoStreams(Context context, List<StreamFormat> videoStreams,
                                                           List<StreamFormat> videoOnlyStreams, boolean ascending) {
        return buildFormatList(context, videoStreams, videoOnlyStreams, ascending);
    }

    /**
     * @return the index of the first muxed stream no higher than DEFAULT_HEIGHT, else of the
     * first stream no higher than that, else the last index; -1 for an empty list
     */
    public static int getDefaultVideoIndex(Context context, List<StreamFormat> formats) {
        for (int i = 0; i < formats.size(); i++) {
            if (!formats.get(i).isVideoOnly() && formats.get(i).getHeight() <= DEFAULT_HEIGHT) return i;
        }
        for (int i = 0; i < formats.size(); i++) {
            if (formats.get(i).getHeight() <= DEFAULT_HEIGHT) return i;
        }
        return formats.size() - 1;
    }

    /**
     * @return the index of the stream with the highest bitrate (the first of equals); -1 for an
     * empty list
     */
    public static int getDefaultAudioIndex(Context context, List<AudioStream> audioStreams) {
        int best = -1;
        for (int i = 0; i < audioStreams.size(); i++) {
            if (best < 0 || audioStreams.get(i).getBitrate() > audioStreams.get(best).getBitrate()) best = i;
        }
        return best;
    }
}
