package net.hd.streamz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarivex.hdplayer.tools.ExtractionHub;
import com.quarivex.hdplayer.tools.ServiceList;
import com.quarivex.hdplayer.tools.StreamFetcher;
import com.quarivex.hdplayer.tools.exceptions.ExtractionException;
import com.quarivex.hdplayer.tools.exceptions.ParsingException;
import com.quarivex.hdplayer.tools.stream.AudioStream;
import com.quarivex.hdplayer.tools.stream.StreamFormat;
import com.quarivex.hdplayer.tools.stream.StreamInfo;
import com.quarivex.hdplayer.tools.stream.StreamType;
import com.quarivex.hdplayer.tools.utils.StreamFormats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import stubs.youtube.WatchServer;

/** YouTube links shared to the app (MainPY, StreamOptionsDialog) and the extraction rules. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeLinkTest {

    /**
     * Expected stream links are this prefix plus the video id and an itag, with a &title= part
     * added for copy and open.
     */
    private static final String PLAYBACK = WatchServer.BASE + "/videoplayback?expire=0&id=";

    /**
     * Copy-on-write because the handler adds to it from fetch threads while the test thread reads
     * it.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws IOException {
        TestSupport.startServers();
        // On a device, a throw on a fetch thread ends the app.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is saved so that the @After method can put it back.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void noThreadCrashed() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Runs after the handler is restored; any throwable caught from any thread fails the test.
        // List.of() equals any empty List.
        assertEquals(List.of(), crashes);
    }

    private static MainPY start(Intent intent) {
        return Robolectric.buildActivity(MainPY.class, intent).setup().get();
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** Shares the link and waits for the options dialog; returns its view. */
    private static View openDialog(MainPY activity) {
        // The dialog appears only after the fetch finishes off the main thread, so the looper is
        // run until the fragment exists and has a view; the assertion fails after 10 s.
        assertTrue(TestSupport.idleUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("newDialog");
            return f != null && f.getView() != null;
        }));
        return activity.getSupportFragmentManager().findFragmentByTag("newDialog").getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the toolbar menu item as a tap would, then runs the looper so that any posted work
     * completes.
     */
    private static void menu(View dialog, int id) {
        ((Toolbar) dialog.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void sharedLinkOpensOptionsAndPlaysChosenStream() {
        // The link sits inside other text and carries ?t=5; the id is still found.
        MainPY activity = start(share("Look: https://youtu.be/" + WatchServer.VIDEO_ID + "?t=5 !"));
        View dialog = openDialog(activity);
        assertEquals("Demo \"Clip\" 1: Sea & Sky", ((Toolbar) dialog.findViewById(R.id.toolbar)).getTitle());
        Spinner spinner = dialog.findViewById(R.id.quality_spinner);
        // Four rows in the order [1080p vo, 720p, 480p vo, 360p] that the extraction test shows;
        // position 1 is the 720p muxed stream, the first muxed one up to 720p.
        assertEquals(4, spinner.getCount());
        assertEquals(1, spinner.getSelectedItemPosition());
        TextView row = (TextView) spinner.getAdapter().getView(0, null, spinner);
        assertEquals("MPEG-4 1080p (no audio)", row.getText().toString());

        menu(dialog, R.id.play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("local", play.getAction());
        // Play sends the selected 720p stream (itag 22) as "path" with action "local"; unlike copy
        // and open, no title is added.
        assertEquals(PLAYBACK + WatchServer.VIDEO_ID + "&itag=22", play.getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuCopiesOrOpensTheChosenStream() {
        // Audio list: the 160k webm is the default; copy puts its link with a file name on the clipboard.
        MainPY activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + WatchServer.VIDEO_ID)));
        View dialog = openDialog(activity);
        // Switches the spinner to the audio list.
        dialog.findViewById(R.id.audio_button).performClick();
        menu(dialog, R.id.copy);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The default audio is the higher bitrate, itag 251, a webm stream. Its title "Demo "Clip"
        // 1: Sea & Sky" becomes "Demo_Clip_1_Sea_Sky" with the format suffix ".webm".
        assertEquals(PLAYBACK + WatchServer.VIDEO_ID + "&itag=251&title=Demo_Clip_1_Sea_Sky.webm",
                cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

        // A chosen (not the default) row: open hands the link to another app.
        activity = start(share("https://www.youtube.com/watch?v=" + WatchServer.VIDEO_ID));
        dialog = openDialog(activity);
        Spinner spinner = dialog.findViewById(R.id.quality_spinner);
        // Row 3 is the 360p muxed stream, itag 18, which gives an .mp4 file name.
        spinner.setSelection(3);
        idle();
        menu(dialog, R.id.open);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(PLAYBACK + WatchServer.VIDEO_ID + "&itag=18&title=Demo_Clip_1_Sea_Sky.mp4", open.getDataString());
    }

    @Test
    public void liveStreamPlaysAtOnceFullScreenOrFloating() {
        String hls = WatchServer.BASE + "/hls/" + WatchServer.LIVE_ID + "/index.m3u8";
        MainPY activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.youtube.com/watch?v=" + WatchServer.LIVE_ID)));
        // A live stream shows no dialog. The activity starts the player with the HLS URL and then
        // finishes, so the test waits on isFinishing.
        assertTrue(TestSupport.idleUntil(activity::isFinishing));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(hls, play.getStringExtra("path"));
        assertEquals("Live News 24/7", play.getStringExtra("title"));

        // commit() writes synchronously, so the next MainPY reads key_popup as true. With the
        // overlay permission also granted, the live stream goes to the floating service.
        PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("key_popup", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        activity = start(share("https://youtu.be/" + WatchServer.LIVE_ID));
        assertTrue(TestSupport.idleUntil(activity::isFinishing));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HDPlayerService.class.getName(), service.getComponent().getClassName());
        assertEquals(hls, service.getStringExtra("path"));
    }

    @Test
    public void badLinksAndNoConnectionEndAsTheCodeSays() {
        // Both an id the server reports as unavailable and a link to another site end with the
        // generic error toast and a finished activity.
        for (String text : new String[]{"https://youtu.be/" + WatchServer.UNKNOWN_ID, "see https://example.com/page"}) {
            MainPY activity = start(share(text));
            assertTrue(text, TestSupport.idleUntil(() -> activity.isFinishing()
                    && "Sorry, some errors occurred.".equals(ShadowToast.getTextOfLatestToast())));
        }
        // Text with no link fails during setup, so no looper wait is needed before the checks.
        MainPY empty = start(share("no link here"));
        assertTrue(empty.isFinishing());
        assertEquals("Invalid Request", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, MainPY shows the check_internet toast, stays open and never
        // creates the dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainPY offline = start(share("https://youtu.be/" + WatchServer.VIDEO_ID));
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isFinishing());
        assertNull(offline.getSupportFragmentManager().findFragmentByTag("newDialog"));
    }

    @Test
    public void fetchEndingAfterTheScreenIsGoneReportsToNobody() throws Exception {
        // Port 0 picks a free loopback port with a backlog of 1. Pointing youtube.base at it makes
        // the page request hang until the test answers it.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("youtube.base", "http://127.0.0.1:" + slow.getLocalPort());
            ActivityController<MainPY> screen = Robolectric.buildActivity(MainPY.class, share("https://youtu.be/" + WatchServer.VIDEO_ID)).setup();
            // accept blocks until the fetch connects, so the request is in flight while the screen
            // is destroyed.
            Socket fetch = slow.accept(); // the page request waits
            screen.pause().stop().destroy();
            slow.close();
            fetch.close(); // ... and fails once the screen is gone
            // Waits until no thread has a frame in StreamFetcher or its nested classes, which
            // share the name prefix. A throw from that ending thread would be caught by the
            // handler and fail the @After check.
            assertTrue(TestSupport.idleUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(
                    trace -> Arrays.stream(trace).anyMatch(f -> f.getClassName().startsWith(StreamFetcher.class.getName())))));
        } finally {
            System.setProperty("youtube.base", WatchServer.BASE);
        }
    }

    @Test
    public void dialogFromTheInfoAlonePlaysAndEndsItsHost() throws Exception {
        ExtractionHub.setDownloader(DownloaderImpl.init(null));
        StreamInfo info = StreamInfo.getInfo(ServiceList.YOUTUBE, "https://youtu.be/" + WatchServer.VIDEO_ID);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StreamOptionsDialog dialog = StreamOptionsDialog.newInstance(info);
        // The dialog gets only the StreamInfo and its video list, and its host is a plain
        // FragmentActivity rather than MainPY.
        dialog.setVideoStreams(StreamFormats.buildFormatList(host, info.getVideoStreams(), info.getVideoOnlyStreams(), false));
        dialog.show(host.getSupportFragmentManager(), "newDialog");
        idle();
        menu(dialog.getView(), R.id.play);
        assertEquals(HDPlayer.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Play finishes whichever activity hosts the dialog.
        assertTrue(host.isFinishing());
    }

    @Test
    public void linkHandlerTakesTheIdFromEachLinkForm() throws Exception {
        // Covers a full URL, a URL with other query parameters first, a bare host, shorts, embed
        // on the nocookie host, a music URL with a fragment, and live; each gives the 11-character
        // id.
        String[] links = {"https://www.youtube.com/watch?v=hdDemoClip1", "http://youtube.com/watch?feature=share&v=hdDemoClip1&t=3",
                "youtu.be/hdDemoClip1", "https://m.youtube.com/shorts/hdDemoClip1", "https://www.youtube-nocookie.com/embed/hdDemoClip1?rel=0",
                "https://music.youtube.com/watch?v=hdDemoClip1#x", "https://www.youtube.com/live/hdDemoClip1"};
        for (String link : links) {
            assertEquals(link, "hdDemoClip1", ServiceList.YOUTUBE.getLinkHandlerFactory().setUrl(link).getId());
        }
        // Each of these must throw ParsingException: a short id, a foreign host, a 12-character
        // id, a path without an id and an empty string.
        for (String bad : new String[]{"https://www.youtube.com/watch?v=short", "https://example.com/watch?v=hdDemoClip1",
                "https://www.youtube.com/watch?v=hdDemoClip1x", "https://www.youtube.com/feed/trending", ""}) {
            try {
                ServiceList.YOUTUBE.getLinkHandlerFactory().setUrl(bad);
                fail(bad);
            } catch (ParsingException expected) {
            }
        }
        // Service id 0 is YouTube; any other id, as 1 shows, throws ExtractionException.
        assertSame(ServiceList.YOUTUBE, ExtractionHub.getServiceById(0));
        try {
            ExtractionHub.getServiceById(1);
            fail();
        } catch (ExtractionException expected) {
        }
    }

    @Test
    public void extractionReadsFormatsSortsThemAndPicksDefaults() throws Exception {
        ExtractionHub.setDownloader(DownloaderImpl.init(null));
        StreamInfo info = StreamInfo.getInfo(ExtractionHub.getServiceById(0), "https://youtu.be/" + WatchServer.VIDEO_ID);
        assertEquals(StreamType.VIDEO_STREAM, info.getStreamType());
        // A non-live video has an empty stream URL; only a live stream fills it, as checked below.
        assertEquals("", info.getStreamUrl());
        assertEquals(2, info.getVideoStreams().size());
        // The ciphered 1080p webm is left out.
        assertEquals(2, info.getVideoOnlyStreams().size());
        List<StreamFormat> sorted = StreamFormats.buildFormatList(null, info.getVideoStreams(), info.getVideoOnlyStreams(), false);
        // Muxed and video-only streams are merged by descending height; passing true to the sort
        // gives ascending order instead.
        assertEquals("[1080p vo, 720p, 480p vo, 360p]", labels(sorted));
        assertEquals("[360p, 480p vo, 720p, 1080p vo]",
                labels(StreamFormats.getSortedVideoStreams(null, info.getVideoStreams(), info.getVideoOnlyStreams(), true)));
        // Index 2 is the 480p video-only stream, which is a webm.
        assertEquals("webm", sorted.get(2).getFormat().getSuffix());
        assertEquals(1, info.getDefaultSelection());
        // Audio: averageBitrate, the highest is the default.
        assertEquals(128000, info.getAudioStreams().get(0).getBitrate());
        assertEquals(1, StreamFormats.getDefaultAudioIndex(null, info.getAudioStreams()));

        StreamInfo live = StreamInfo.getInfo(ServiceList.YOUTUBE, "https://www.youtube.com/watch?v=" + WatchServer.LIVE_ID);
        assertEquals(StreamType.LIVE_STREAM, live.getStreamType());
        assertEquals(WatchServer.BASE + "/hls/" + WatchServer.LIVE_ID + "/index.m3u8", live.getStreamUrl());
        // A live stream has no format list, so no default selection: -1.
        assertEquals(-1, live.getDefaultSelection());

        // Default video: first muxed up to 720p, else first up to 720p, else the last.
        StreamFormat m1080 = f(1080, false), v720 = f(720, true), m480 = f(480, false), v480 = f(480, true);
        // In [m1080, v720, m480], v720 is video-only, so the first muxed stream up to 720p is m480
        // at index 2.
        assertEquals(2, StreamFormats.getDefaultVideoIndex(null, Arrays.asList(m1080, v720, m480)));
        // No muxed stream is up to 720p here, so the first stream up to 720p, v720 at 1, is
        // chosen.
        assertEquals(1, StreamFormats.getDefaultVideoIndex(null, Arrays.asList(m1080, v720, v480)));
        // Nothing is up to 720p, so the last index, 0, is chosen.
        assertEquals(0, StreamFormats.getDefaultVideoIndex(null, Arrays.asList(m1080)));
        // Audio: the first of equal bitrates; none for an empty list.
        AudioStream a = new AudioStream("a", null, 5), b = new AudioStream("b", null, 5);
        assertEquals(0, StreamFormats.getDefaultAudioIndex(null, Arrays.asList(a, b)));
        assertEquals(-1, StreamFormats.getDefaultAudioIndex(null, Collections.<AudioStream>emptyList()));
    }

    @Test
    public void extractionErrors() throws Exception {
        ExtractionHub.setDownloader(DownloaderImpl.init(null));
        try {
            StreamInfo.getInfo(ServiceList.YOUTUBE, "https://youtu.be/" + WatchServer.UNKNOWN_ID);
            fail();
        } catch (ParsingException e) {
            // The unavailable page must end in a plain ExtractionException with the message "Video
            // unavailable", not in a parsing error.
            fail("a page that says unavailable is not a parsing error");
        } catch (ExtractionException e) {
            assertEquals("Video unavailable", e.getMessage());
        }
        try {
            DownloaderImpl.init(null).download("https://www.youtube.com/nothing");
            fail();
        } catch (IOException expected) {
        }
        // The downloader is replaced by one that returns a fixed page. Neither a page without the
        // player response nor one with an OK status and no stream data can be parsed.
        for (String page : new String[]{"<html>no player</html>", "var ytInitialPlayerResponse = {\"playabilityStatus\":{\"status\":\"OK\"}};"}) {
            ExtractionHub.setDownloader(url -> page);
            try {
                StreamInfo.getInfo(ServiceList.YOUTUBE, "https://youtu.be/" + WatchServer.VIDEO_ID);
                fail(page);
            } catch (ParsingException expected) {
            }
        }
    }

    /**
     * Builds a format with URL "u", no format type and the label height + "p", e.g. 720 → "720p".
     */
    private static StreamFormat f(int height, boolean videoOnly) {
        return new StreamFormat("u", null, height + "p", height, videoOnly);
    }

    /**
     * Renders each entry as its resolution plus " vo" when it is video-only, e.g. "[1080p vo,
     * 720p]".
     */
    private static String labels(List<StreamFormat> list) {
        List<String> out = new ArrayList<>();
        for (StreamFormat s : list) {
            out.add(s.getResolution() + (s.isVideoOnly() ? " vo" : ""));
        }
        return out.toString();
    }
}
