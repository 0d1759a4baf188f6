/*
 * Starts MainY with a hand-built MediaItem and checks that it loads the backend's video id into
 * the YouTubePlayerView, or shows a toast when the lookup gives no data or the connection fails.
 * start() sends the item, a quality and type 0 in the intent. The test that stops the backend
 * restarts it in finally.
 */
package net.hd.streamz;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** MainY plays a channel whose link (path 2) is a YouTube video id. */
@RunWith(RobolectricTestRunner.class)
public class MainYTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    /**
     * Only id and quality vary between tests: id 303 is expected to give a video id, while 999 or
     * 202 give none.
     */
    private static MainY start(int id, int quality) {
        MediaItem item = new MediaItem(id, 4, 3, "Stand-in Clip", "Documentary", "Westland", "[\"YouTube\"]", "v", "hide",
                "/logos/ch303.png", 15, "[1,0,0]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainY.class)
                .putExtra("data", item).putExtra("quality", quality).putExtra("type", 0);
        return Robolectric.buildActivity(MainY.class, intent).setup().get();
    }

    @Test
    public void loadsTheChannelsVideoInTheYouTubePlayer() {
        YouTubePlayerView player = start(303, 0).findViewById(R.id.youtube_view);
        assertTrue(TestSupport.idleUntil(() -> player.getVideoId() != null));
        assertEquals("StandInVid1", player.getVideoId());
        assertEquals(View.VISIBLE, player.getVisibility());
    }

    @Test
    public void noDataOrNoConnectionShowsTheMessage() throws Exception {
        String noData = RuntimeEnvironment.getApplication().getString(R.string.no_data_found_tap);
        // An id the backend does not know (status not ok), then a link row that is empty.
        for (int[] c : new int[][]{{999, 0}, {202, 1}}) {
            // Resets toasts first, so the wait sees only this start's message and the player keeps
            // a null video id.
            ShadowToast.reset();
            YouTubePlayerView player = start(c[0], c[1]).findViewById(R.id.youtube_view);
            assertTrue(TestSupport.idleUntil(() -> noData.equals(ShadowToast.getTextOfLatestToast())));
            assertNull(player.getVideoId());
        }
        BackendServer.stop();
        try {
            start(303, 0);
            assertTrue(TestSupport.idleUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.conn_error)
                    .equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            BackendServer.start();
        }
    }
}
