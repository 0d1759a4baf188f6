package com.quarivex.hdplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Process;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;

import com.quarivex.hdplayer.player.PlayerListener;
import com.quarivex.hdplayer.player.RadioPlayer;

import java.util.Map;

/**
 * The player of the floating window and of the full-screen activity: a title, a loading
 * indicator, an error text that retries on tap, the clock and data usage when set, and controls
 * (open the app, full screen, close, brightness drag, resize handle) that call its
 * PlayerCallback. It plays through RadioPlayer and reports prepared, playing and errors.
 */
public class HDPlayerView extends FrameLayout implements PlayerListener {

    /** The brightness the next drag step starts from; -1 until the callback first reads it. */
    public static float brightnessOverride = -1.0f;

    private final TextView title, dataUsage, error, brightness;
    private final TextClock clock;
    private final ProgressBar loading;
    private PlayerCallback callback;
    private RadioPlayer player;
    private boolean fullscreen, forceLowestBitrate;
    private float touchX, touchY;
    private long startBytes;

    private final Runnable usageTicker = new Runnable() {
        @Override
        public void run() {
            dataUsage.setText(Formatter.formatShortFileSize(getContext(), TrafficStats.getUidRxBytes(Process.myUid()) - startBytes));
            postDelayed(this, 1000);
        }
    };

    public HDPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // Touches on the view itself reach the host's listener (the floating window is dragged).
        setClickable(true);

        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        title = text(context);
        title.setSingleLine(true);
        bar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clock = new TextClock(context);
        clock.setTextColor(Color.WHITE);
        clock.setVisibility(GONE);
        bar.addView(clock);
        dataUsage = text(context);
        dataUsage.setVisibility(GONE);
        bar.addView(dataUsage);
        bar.addView(control(context, context.getApplicationInfo().icon, "Open app", v -> callback.onOpenMain()), size, size);
        bar.addView(control(context, android.R.drawable.ic_menu_zoom, "Full screen", v -> callback.onFullscreenChanged(fullscreen = !fullscreen)), size, size);
        bar.addView(control(context, android.R.drawable.ic_menu_close_clear_cancel, "Close", v -> callback.onClose()), size, size);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        error = text(context);
        error.setGravity(Gravity.CENTER);
        error.setVisibility(GONE);
        error.setOnClickListener(v -> callback.onRetry(this));
        addView(error, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Dragging up brightens, down darkens: each step reports its own change.
        brightness = text(context);
        brightness.setContentDescription("Brightness");
        brightness.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_day, 0, 0, 0);
        brightness.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                callback.onBrightnessChanged((touchY - event.getRawY()) / getHeight());
            }
            touchY = event.getRawY();
            return true;
        });
        addView(brightness, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

        ImageView resize = control(context, android.R.drawable.ic_menu_crop, "Resize", null);
        resize.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = event.getRawX();
                touchY = event.getRawY();
                callback.onResizeStart();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                callback.onResize((int) (event.getRawX() - touchX), (int) (event.getRawY() - touchY));
            }
            return true;
        });
        addView(resize, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
    }

    private static TextView text(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        return view;
    }

    private static ImageView control(Context context, int icon, String description, OnClickListener listener) {
        ImageView view = new ImageView(context);
        view.setImageResource(icon);
        view.setContentDescription(description);
        view.setOnClickListener(listener);
        return view;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setDisplayClock(boolean display) {
        clock.setVisibility(display ? VISIBLE : GONE);
    }

    /** Shows the bytes this app has received since the data usage was switched on. */
    public void setDisplayDataUsage(boolean display) {
        dataUsage.setVisibility(display ? VISIBLE : GONE);
        removeCallbacks(usageTicker);
        if (display) {
            startBytes = TrafficStats.getUidRxBytes(Process.myUid());
            post(usageTicker);
        }
    }

    /** Handed to the RadioPlayer that this view plays through. */
    public void setForceLowestBitrate(boolean forceLowest) {
        forceLowestBitrate = forceLowest;
    }

    // No video surface is drawn here, so there is no scaling or HLS parser to choose, and no ad
    // network is named: these settings change nothing here.

    public void setFitScreen(boolean fit) {
    }

    public void setMyHlsParser(boolean enabled) {
    }

    public void setBannerConfig(boolean shown, boolean enabled, String bannerId) {
    }

    public void setBrightCon(float percentage) {
        brightness.setText(Math.round(percentage) + "%");
        brightnessOverride = percentage / 100;
    }

    public boolean isLoading() {
        return loading.getVisibility() == VISIBLE;
    }

    public void setLoading(boolean show) {
        loading.setVisibility(show ? VISIBLE : GONE);
    }

    /** Shows the message over the player; a tap on it asks the callback to retry. */
    public void setError(String message) {
        setLoading(false);
        error.setText(message);
        error.setVisibility(VISIBLE);
    }

    public void hideError() {
        error.setVisibility(GONE);
    }

    public void setSource(Uri uri, String userAgent, Map<String, String> headers) {
        hideError();
        setLoading(true);
        if (player == null) {
            player = new RadioPlayer(getContext());
            player.setListener(this);
            player.setForceLowestBitrate(forceLowestBitrate);
        }
        callback.onBuffering(this);
        player.load(uri, userAgent, headers);
    }

    @Override
    public void onPlayerReady(RadioPlayer player) {
        callback.onPrepared(this);
    }

    @Override
    public void onPlaybackStarted(RadioPlayer player) {
        setLoading(false);
        callback.onPlay(this);
    }

    @Override
    public void onPlayerError(RadioPlayer player, Exception exception) {
        setError(exception.getMessage());
        callback.onError(this, exception);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(usageTicker);
        if (player != null) {
            player.release();
            player = null;
            callback.onPause(this);
        }
    }
}
