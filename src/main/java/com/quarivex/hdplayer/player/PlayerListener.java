/*
 * Callbacks a RadioPlayer sends when it prepares, fails or starts playback.
 */
package com.quarivex.hdplayer.player;

public interface PlayerListener {
    void onPlayerReady(RadioPlayer player);
    void onPlayerError(RadioPlayer player, Exception error);
    void onPlaybackStarted(RadioPlayer player);
}
