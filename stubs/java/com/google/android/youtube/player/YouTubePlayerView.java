// Stand-in for the YouTube Android Player API's YouTubePlayerView. The YouTube app (the host
// program) is not here: initialize reports success at once with a player that plays nothing and
// records the video it is asked to load (getVideoId).
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private String videoId;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String id) {
                Log.i("YouTubePlayerView", "loadVideo " + id);
                videoId = id;
            }

            @Override
            public void setPlayerStyle(PlayerStyle style) {
            }
        }, false);
    }

    /** The video the player was last asked to load, or null. */
    public String getVideoId() {
        return videoId;
    }
}
