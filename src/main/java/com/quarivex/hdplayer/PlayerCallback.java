package com.quarivex.hdplayer;

/**
 * What HDPlayerView reports to the component that shows it: its controls (close, resize,
 * full screen, retry, brightness, open the app) and the player's progress.
 */
public interface PlayerCallback {

    void onClose();

    void onResizeStart();

    void onResize(int offsetX, int offsetY);

    void onFullscreenChanged(boolean state);

    void onRetry(HDPlayerView player);

    /** The brightness change of this drag step, as a fraction of the view's height. */
    void onBrightnessChanged(float brightness);

    void onPrepared(HDPlayerView player);

    void onBuffering(HDPlayerView player);

    void onPlay(HDPlayerView player);

    void onPause(HDPlayerView player);

    void onError(HDPlayerView player, Exception exception);

    void onOpenMain();
}
