/*
 * Hosts an HDPlayerView full screen and hands the launching intent to an HDPlayerService built for
 * that view. The activity serves as the view's PlayerCallback. It finishes on close, locks
 * landscape while fullscreen, adjusts the window brightness, and forwards retry and open-main to
 * the service. The playback state callbacks are left empty.
 */
package net.hd.streamz;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.quarivex.hdplayer.HDPlayerView;
import com.quarivex.hdplayer.PlayerCallback;

/**
 * The full-screen player. Actions "local" (title, path, ua, ref) and "stm" (data, quality, type)
 * are resolved and played by HDPlayerService's own code, driving this activity's player view.
 */
public class HDPlayer extends Activity implements PlayerCallback {

    private HDPlayerService handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdplayer);
        AppInit.initialize();
        HDPlayerView playerView = findViewById(R.id.player);
        playerView.setCallback(this);
        // These display options are read once, at creation. Changing the prefs during playback
        // takes effect on the next launch.
        playerView.setDisplayClock(PrefsHelper.isClockEnabled(getApplicationContext()));
        playerView.setDisplayDataUsage(PrefsHelper.isDataUsageEnabled(getApplicationContext()));
        playerView.setForceLowestBitrate(PrefsHelper.isFlEnabled(getApplicationContext()));
        handler = HDPlayerService.forView(this, playerView);
        // The activity's own launch intent is passed, with zero for both the flags and the start
        // id.
        handler.onStartCommand(getIntent(), 0, 0);
    }

    @Override
    public void onClose() {
        finish();
    }

    // The activity fills the screen: there is no window to resize.
    @Override
    public void onResizeStart() {
    }

    @Override
    public void onResize(int offsetX, int offsetY) {
    }

    @Override
    public void onFullscreenChanged(boolean state) {
        // SENSOR_LANDSCAPE allows either landscape direction. UNSPECIFIED hands the orientation
        // back to the system.
        setRequestedOrientation(state ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onRetry(HDPlayerView player) {
        handler.onRetry(player);
    }

    @Override
    public void onBrightnessChanged(float brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // -1 marks the base as unset. The first change takes the base from the window, whose
        // brightness is negative while no override is set, hence the 0.01 floor.
        if (HDPlayerView.brightnessOverride == -1.0f) {
            HDPlayerView.brightnessOverride = Math.max(params.screenBrightness, 0.01f);
        }
        // The offset is added to the fixed base, not to the last value. With a base of 0.5, an
        // offset of 0.3 gives 0.8, and an offset of 0.7 is clamped to 1.0. setBrightCon then gets
        // 80 or 100.
        params.screenBrightness = Math.min(Math.max(HDPlayerView.brightnessOverride + brightness, 0.01f), 1.0f);
        getWindow().setAttributes(params);
        ((HDPlayerView) findViewById(R.id.player)).setBrightCon(params.screenBrightness * 100);
    }

    @Override
    public void onPrepared(HDPlayerView player) {
    }

    @Override
    public void onBuffering(HDPlayerView player) {
    }

    @Override
    public void onPlay(HDPlayerView player) {
    }

    @Override
    public void onPause(HDPlayerView player) {
    }

    @Override
    public void onError(HDPlayerView player, Exception exception) {
    }

    @Override
    public void onOpenMain() {
        handler.onOpenMain();
    }
}
