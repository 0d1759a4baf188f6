/*
 * Checks the listener callbacks of RadioPlayer against the local backend. load() reports its
 * outcome asynchronously, and next() turns the first callback after each load into a string. The
 * test walks through a served file, a missing one and a dropped network.
 */
package net.hd.streamz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.quarivex.hdplayer.player.PlayerListener;
import com.quarivex.hdplayer.player.RadioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/** RadioPlayer plays a URI the backend serves and reports the ones it refuses. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {

    /**
     * Holds callback results in arrival order; next() clears it before each load.
     */
    private final List<String> events = new ArrayList<>();

    private String next(RadioPlayer player, String uri) {
        events.clear();
        // Passes a null middle argument and an empty header map; the outcome arrives later, so the
        // looper is idled until a callback lands, and only the first one is kept.
        player.load(Uri.parse(uri), null, new HashMap<>());
        assertTrue(TestSupport.idleUntil(() -> !events.isEmpty()));
        return events.get(0);
    }

    @Test
    public void startsOnServedUriAndReportsRefusedOnes() throws Exception {
        TestSupport.startServers();
        Context context = RuntimeEnvironment.getApplication();
        RadioPlayer player = new RadioPlayer(context);
        player.setListener(new PlayerListener() {
            // Ready is not recorded, so only a start or an error ends a next() call.
            @Override
            public void onPlayerReady(RadioPlayer p) {
            }

            @Override
            public void onPlayerError(RadioPlayer p, Exception error) {
                events.add(error.getMessage());
            }

            @Override
            public void onPlaybackStarted(RadioPlayer p) {
                events.add("started");
            }
        });
        assertEquals("started", next(player, "http://127.0.0.1:8089/media/radio.mp3"));
        assertTrue(player.isPlaying());
        // A path the backend does not serve gives the generic errors_occurred string.
        assertEquals(context.getString(R.string.errors_occurred), next(player, "http://127.0.0.1:8089/media/none.mp3"));

        // No active network together with a stopped backend yields "No connection" rather than the
        // generic message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BackendServer.stop();
        try {
            assertEquals("No connection", next(player, "http://127.0.0.1:8089/media/radio.mp3"));
        } finally {
            BackendServer.start();
        }
        // After release, the player reports that it is not playing.
        player.release();
        assertFalse(player.isPlaying());
    }
}
