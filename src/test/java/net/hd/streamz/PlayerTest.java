/*
 * Drives the app's playback paths under Robolectric against the local backend that setUp starts:
 * channel rows and their link dialogs, the player chooser and its preference, the full-screen
 * HDPlayer activity, the floating HDPlayerService window and its touch controls, external players,
 * and links handed to MainP. Helpers turn each path into one observable result. started() and
 * open() take the next activity intent off a shadow, window() runs the started service and finds
 * its overlay view, and settle() waits for loading to end and reduces the view to "playing
 * <title>" or to its error text. Tests that stop BackendServer restart it in finally, so later
 * steps and tests reach it again.
 */
package net.hd.streamz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivex.hdplayer.HDPlayerView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.backend.BackendServer;

/** The player chooser, the full-screen and floating players, external players, MainP. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private Application app;
    /**
     * A bare activity used as the launching context; its shadow records every activity the code
     * under test starts from it.
     */
    private Activity host;
    /**
     * Set by window() and read by windowRoot() and floatingWindowControls, so windowRoot() works
     * only after window() has run.
     */
    private HDPlayerService service;

    @Before
    public void setUp() throws IOException {
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void settings(String player, boolean popup) {
        // commit() writes synchronously, so the very next choosePlayer call already sees the new
        // values.
        PrefsHelper.getPrefs(app).edit().putString("key_player", player).putBoolean("key_popup", popup).commit();
        // Overlay permission follows the popup flag; a test that needs popup on without the
        // permission overrides it afterwards.
        ShadowSettings.setCanDrawOverlays(popup);
    }

    private static MediaItem item(int id, String pl) {
        // The title becomes "Channel <id>", which the settle() results are compared against; only
        // the id and the last argument vary between tests.
        return new MediaItem(id, 1, 1, "Channel " + id, "News", "Northland", "[\"HD\"]", "t", "yes", "", 0, pl);
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so consecutive calls see
        // consecutive starts, and null means nothing further was started.
        Intent next = shadowOf(host).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Player 1 for the item, as PlayerLauncher starts it: the view of the HDPlayer it opens. */
    private HDPlayerView fullScreen(int id, int quality) {
        // The item enables only this app's player, so launch goes straight to HDPlayer and open()
        // can assert on that.
        PlayerLauncher.launch(host, item(id, "[1]"), quality, 1, 0);
        return open(shadowOf(host).getNextStartedActivity());
    }

    private static HDPlayerView open(Intent intent) {
        assertEquals(HDPlayer.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its player view exists
        // and has begun loading.
        return Robolectric.buildActivity(HDPlayer.class, intent).setup().get().findViewById(R.id.player);
    }

    /** HDPlayerService started with the intent: the player view of its window. */
    private HDPlayerView window(Intent intent) {
        assertEquals(HDPlayerService.class.getName(), intent.getComponent().getClassName());
        // Delivers the intent with no flags and start id 1; the service adds its window during
        // this call, before windowRoot() looks for it.
        service = Robolectric.buildService(HDPlayerService.class, intent).create().startCommand(0, 1).get();
        return windowRoot().findViewById(R.id.player);
    }

    private View windowRoot() {
        View root = null;
        // The shadow window manager lists every view added to it; the last RelativeLayout is taken
        // as the player window, and null comes back once the service has removed it, which the
        // Close check relies on.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            root = v instanceof RelativeLayout ? v : root;
        }
        return root;
    }

    /** What the player shows once loading ends: its error text, or "playing" and its title. */
    private static String settle(HDPlayerView view) {
        // If loading never ends, the result reads "loading" instead of failing here.
        TestSupport.idleUntil(() -> !view.isLoading());
        TextView error = errorView(view);
        // The title is the first child of the view's first child.
        TextView title = (TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        return view.isLoading() ? "loading" : error != null ? error.getText().toString() : "playing " + title.getText();
    }

    private static TextView errorView(HDPlayerView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View c = view.getChildAt(i);
            // Controls carry a content description (see control()), so requiring none separates
            // the error text from labelled TextViews such as Brightness.
            if (c instanceof TextView && c.getContentDescription() == null && c.getVisibility() == View.VISIBLE) {
                return (TextView) c;
            }
        }
        return null;
    }

    private static View control(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Content descriptions match by case-insensitive substring, so the first match in tree
        // order is returned; get(0) throws if nothing matches.
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, with no meta state; a gesture is formed only by the
        // coordinates of successive calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Opens the category's TV list from the backend's data and taps the channel's row. */
    private Activity tapRow(Category category, String title) throws IOException {
        // The list screen reads its channels from the cached backend JSON, so the cache is filled
        // first; this fetch is itself a served request, made before playedVariant starts counting.
        PrefsHelper.saveCache(app, new String(new URL(BackendServer.BASE + "/api/data.php").openStream().readAllBytes(), "UTF-8"));
        Intent intent = new Intent(app, Categories.class).putExtra("type", "t").putExtra("EXTRA_OBJC", category);
        // visible() attaches the window so the RecyclerView lays out its rows; idling then runs
        // any work the screen posted.
        Activity list = Robolectric.buildActivity(Categories.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView channels = list.findViewById(R.id.channel);
        ArrayList<View> found = new ArrayList<>();
        channels.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // The match is the title text inside a row; climbing to the RecyclerView's direct child
        // reaches the row item itself, which is then clicked.
        while (row.getParent() != channels) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Returned because the next activity is started from this screen, not from host.
        return list;
    }

    @Test
    public void playFromListPicksLinkThenPlayer() throws Exception {
        Activity list = tapRow(new Category(1, 2, "Sports", "", "#2E7D32"), "North Sports");
        ListView links = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the link dialog is the SD link, and picking it carries quality 1 into the
        // player intent.
        assertEquals("SD", links.getAdapter().getItem(1).toString());
        links.performItemClick(null, 1, 1);
        // pl [1,0,0]: only this app's player is enabled, so it opens without the chooser.
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(1, play.getIntExtra("quality", -1));
        assertEquals("playing North Sports", settle(open(play)));
    }

    @Test
    public void lowestBitrateSettingPicksTheVariant() throws Exception {
        settings("1", false);
        // Before the key_fl preference is clicked, the variant fetched after the master playlist
        // is tv.m3u8.
        assertEquals("/media/tv.m3u8", playedVariant());
        // Clicking the key_fl preference on the settings screen changes which variant the next
        // play asks for.
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        ((Settings.SettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.pref_container)).findPreference("key_fl").performClick();
        assertEquals("/media/tv_low.m3u8", playedVariant());
    }

    /** Plays North News 24 (an HLS master playlist) from its row: the variant the backend served. */
    private String playedVariant() throws IOException {
        Activity list = tapRow(new Category(0, 1, "News", "", "#C62828"), "North News 24");
        // Counted after tapRow's data fetch, so the request at index before is the player's first:
        // the master playlist, followed by the variant it chose.
        int before = BackendServer.served().size();
        assertEquals("playing North News 24", settle(open(shadowOf(list).getNextStartedActivity())));
        List<String> served = BackendServer.served();
        assertEquals("/media/master.m3u8", served.get(before));
        return served.get(before + 1);
    }

    @Test
    public void choosePlayerFollowsSettingAndSwitches() {
        settings("0", false);
        // Setting 0 with two enabled players ([1,0,1]) shows the chooser with two entries.
        Utils.choosePlayer(host, item(101, "[1,0,1]"), 0, 0);
        Dialog chooser = ShadowDialog.getLatestDialog();
        GridView grid = chooser.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        // Entry 1 is a player that is not installed: a toast replaces the launch and the chooser
        // closes.
        grid.performItemClick(null, 1, 1);
        assertEquals("Wuffy Player is not installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isShowing());
        assertNull(started());
        // One enabled player, setting 1, or a player the item does not enable: this app's player.
        String[][] direct = {{"0", "[1,0,0]"}, {"1", "[1,1,1]"}, {"3", "[1,1,0]"}, {"2", "[1]"}};
        // started() takes each iteration's own launch, and a failure is labelled by the setting
        // and the list joined as c[0] + c[1].
        for (String[] c : direct) {
            settings(c[0], false);
            Utils.choosePlayer(host, item(101, c[1]), 0, 0);
            assertEquals(c[0] + c[1], HDPlayer.class.getName(), started());
        }
        // None of the direct cases opened a dialog, so the latest one is still the first chooser.
        assertSame(chooser, ShadowDialog.getLatestDialog());
        settings("2", false);
        // Setting 2 with player 2 enabled skips the chooser and goes for the external player; with
        // that player absent, only a toast appears.
        Utils.choosePlayer(host, item(101, "[1,1,0]"), 0, 0);
        assertEquals("MX Player is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void fullScreenPlayerResolvesEachMethod() {
        // "" (101), hd (102), "" with ua/ref (105), wms (103), sw (104 link 0), self (104 link 1).
        // /secure/ serves only signed links, token.php only with Basic auth, /page/ only with its header.
        int[][] cases = {{101, 0}, {102, 0}, {105, 0}, {103, 0}, {104, 0}, {104, 1}};
        // The assertion message is the link index, and each case gets a fresh HDPlayer activity
        // from fullScreen().
        for (int[] c : cases) {
            assertEquals(c[1] + "", "playing Channel " + c[0], settle(fullScreen(c[0], c[1])));
        }
    }

    @Test
    public void fullScreenPlayerErrorsRetryOnTap() throws IOException {
        String noData = app.getString(R.string.no_data_found_tap);
        // Both cases end in the no-data text, which differs from the connection-error text that a
        // stopped backend gives below.
        assertEquals(noData, settle(fullScreen(202, 1)));
        assertEquals(noData, settle(fullScreen(101, 5)));
        HDPlayerView view;
        // With the backend down, the load fails with the connection-error text; the restart in
        // finally runs before the tap, so the retry reaches a live server.
        BackendServer.stop();
        try {
            view = fullScreen(101, 0);
            assertEquals(app.getString(R.string.conn_error_tap), settle(view));
        } finally {
            BackendServer.start();
        }
        // Tapping the error text retries in the same view, announced by a "Retrying" toast, and
        // that same view then plays.
        errorView(view).performClick();
        assertEquals("Retrying", ShadowToast.getTextOfLatestToast());
        assertEquals("playing Channel 101", settle(view));
    }

    @Test
    public void floatingPlayerNeedsOverlayPermission() {
        settings("1", true);
        // Popup is on but the overlay permission is withdrawn: choosePlayer sends the user to the
        // overlay-permission screen and starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        Utils.choosePlayer(host, item(101, "[1]"), 0, 0);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(host).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        Utils.choosePlayer(host, item(101, "[1]"), 0, 0);
        // With the permission granted, the floating path starts HDPlayerService through the
        // application, so host records no activity.
        assertNull(started());
        assertEquals("playing Channel 101", settle(window(shadowOf(app).getNextStartedService())));
    }

    @Test
    public void floatingWindowControls() throws IOException {
        HDPlayerView.brightnessOverride = -1f;
        settings("1", true);
        HDPlayerView view;
        BackendServer.stop();
        try {
            // Started while the backend is down, so the window first shows the connection error
            // before the retry below.
            Utils.playStream(host, item(101, "[1]"), 0, 0);
            view = window(shadowOf(app).getNextStartedService());
            assertEquals(app.getString(R.string.conn_error_tap), settle(view));
        } finally {
            BackendServer.start();
        }
        errorView(view).performClick();
        assertEquals("playing Channel 101", settle(view));
        View root = windowRoot();
        // Kept so the full-screen toggle can later be shown to restore this same object.
        WindowManager.LayoutParams lp = service.layoutParams;

        // A down at (10,10) and a move to (60,90) drag the window by (50,80); the asserted 50 and
        // 80 show that it started at x 0, y 0.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 90);
        assertEquals(50, ((WindowManager.LayoutParams) root.getLayoutParams()).x);
        assertEquals(80, ((WindowManager.LayoutParams) root.getLayoutParams()).y);

        View resize = control(view, "Resize");
        touch(resize, MotionEvent.ACTION_DOWN, 0, 0);
        // A drag of -3000 on both axes would go far below the minimum, so the size clamps at 200
        // by 120 dp, converted with the service's dpToPx.
        touch(resize, MotionEvent.ACTION_MOVE, -3000, -3000);
        assertEquals(service.dpToPx(200), root.getLayoutParams().width);
        assertEquals(service.dpToPx(120), root.getLayoutParams().height);
        // A fresh down resets the reference point, so a move to (40,30) grows the clamped size by
        // exactly 40 by 30 px.
        touch(resize, MotionEvent.ACTION_DOWN, 0, 0);
        touch(resize, MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(service.dpToPx(200) + 40, root.getLayoutParams().width);
        assertEquals(service.dpToPx(120) + 30, root.getLayoutParams().height);

        // Full screen swaps in match-parent sizing; the second click puts back the very same
        // LayoutParams object, not a copy.
        control(view, "Full screen").performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
        control(view, "Full screen").performClick();
        assertSame(lp, root.getLayoutParams());

        TextView brightness = (TextView) control(view, "Brightness");
        // After an upward drag of 100 px (y 500 to 400), the window's screenBrightness exceeds
        // 0.01, and the label shows it as a rounded percent; for example, 0.37 shows as "37%".
        touch(brightness, MotionEvent.ACTION_DOWN, 0, 500);
        touch(brightness, MotionEvent.ACTION_MOVE, 0, 400);
        assertTrue(lp.screenBrightness > 0.01f);
        assertEquals(Math.round(lp.screenBrightness * 100) + "%", brightness.getText().toString());

        control(view, "Open app").performClick();
        // The start is recorded on the application, not on host, because the window belongs to the
        // service.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());

        control(view, "Close").performClick();
        // One second of looper time lets the close finish: the service stops itself and removes
        // its window, so windowRoot() returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(windowRoot());
    }

    @Test
    public void externalPlayerGetsResolvedLink() throws Exception {
        PackageInfo mx = new PackageInfo();
        mx.packageName = PlayerLauncher.MX_PLAYER;
        shadowOf(app.getPackageManager()).installPackage(mx);
        settings("2", false);
        Utils.choosePlayer(host, item(103, "[1,1,0]"), 0, 0);
        // The link is resolved in the background; peek waits without consuming the intent, which
        // the next line then takes.
        TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent external = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(PlayerLauncher.MX_PLAYER, external.getPackage());
        // The wms link comes signed: the server accepts it.
        assertEquals(200, ((HttpURLConnection) new URL(external.getDataString()).openConnection()).getResponseCode());
    }

    @Test
    public void mediaLinkFromAnotherAppPlays() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 picks a free port; the handler runs on the server's threads, hence the
        // copy-on-write list, and it answers every request with three zero bytes.
        HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/", ex -> {
            seen.add(ex.getRequestHeaders().getFirst("User-Agent") + "|" + ex.getRequestHeaders().getFirst("Referer"));
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write(new byte[3]);
            ex.close();
        });
        media.start();
        try {
            // The %20 in the path is decoded for the title, giving "My Clip.mp4".
            String link = "http://127.0.0.1:" + media.getAddress().getPort() + "/My%20Clip.mp4";
            // The ua and ref extras become the User-Agent and Referer of the player's request,
            // which seen records.
            Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("ua", "Agent/2").putExtra("ref", "http://ref/");
            Activity mainP = Robolectric.buildActivity(MainP.class, share).create().get();
            // MainP only forwards: it finishes during create and hands HDPlayer the intent that is
            // taken below.
            assertTrue(mainP.isFinishing());
            HDPlayerView view = open(shadowOf(mainP).getNextStartedActivity());
            assertEquals("playing My Clip.mp4", settle(view));
            assertEquals("Agent/2|http://ref/", seen.get(0));
            // A title with a "%" that starts no escape stays as it is; a link with no path has no title.
            Activity titled = Robolectric.buildActivity(MainP.class, new Intent().putExtra("path", link).putExtra("title", "100% Hits")).create().get();
            assertEquals("100% Hits", shadowOf(titled).getNextStartedActivity().getStringExtra("title"));
            Activity bare = Robolectric.buildActivity(MainP.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1"))).create().get();
            assertEquals("", shadowOf(bare).getNextStartedActivity().getStringExtra("title"));

            // The drawer's "play a stream link", floating as the settings say.
            settings("1", true);
            // With popup on, the typed link goes through MainP to the floating window instead of
            // to HDPlayer.
            AppDialogs.showStreamInput(host);
            AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.InputDialog)).setText(link);
            input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The MainP start that host recorded is run by hand; its create starts the service
            // that is read next.
            Robolectric.buildActivity(MainP.class, shadowOf(host).getNextStartedActivity()).create();
            assertEquals("playing My Clip.mp4", settle(window(shadowOf(app).getNextStartedService())));
        } finally {
            // stop(0) closes the server at once, even when an assertion above has failed.
            media.stop(0);
        }
        // An intent with no data and no path extra gives an "Unknown Error." toast, and MainP
        // still finishes.
        Activity bad = Robolectric.buildActivity(MainP.class, new Intent()).create().get();
        assertEquals("Unknown Error.", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }
}
