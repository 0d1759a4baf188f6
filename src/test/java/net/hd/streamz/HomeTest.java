/*
 * Drives the app's launch and home screens under Robolectric against a local HTTP backend: the
 * launcher activity, the splash fetch-and-cache step, the tabs built from the cached JSON, menu
 * refresh, back handling, the toolbar menu and the navigation drawer. Helpers at the top read the
 * served JSON, move the main looper's clock, take the next started activity or latest dialog, and
 * bind RecyclerView rows by hand so tests can read the rendered titles. A test that stops
 * BackendServer restarts it in a finally block so later tests find it running, and the
 * remote-config test clears its system property the same way. Each test seeds or clears the cache
 * through PrefsHelper before it builds an activity.
 */
package net.hd.streamz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** tv, Splash, Main's tabs, refresh, back, menu, drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before every test, because data(), the splash fetch and the refresh paths all read from
     * the servers that the tests below also stop and restart.
     */
    @Before
    public void servers() throws Exception {
        TestSupport.startServers();
    }

    /**
     * Downloads the body at Utils.buildServerUrl(1) as UTF-8 text, so a cache seeded with it
     * matches what a live fetch would save; try-with-resources closes the stream even when reading
     * throws.
     */
    private static String data() throws Exception {
        try (InputStream in = new URL(Utils.buildServerUrl(1)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The served data with VOD's notice switched on, to tell an old cache from a fresh one. */
    private static String oldData() throws Exception {
        // Sets news.v.enable to "1" and news.v.message to "Old notice", so the VOD tab's first row
        // reads "Old notice" until a refresh replaces the cache.
        JSONObject o = new JSONObject(data());
        o.getJSONObject("news").getJSONObject("v").put("enable", "1").put("message", "Old notice");
        return o.toString();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, so delayed
     * posts such as the splash's 3 s delay fire at a known moment.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each call removes one intent from the shadow's queue and gives its short class name, such as
     * ".Main", or null when nothing was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    /**
     * Robolectric keeps returning the last dialog even after it is dismissed, and null before any
     * dialog, so callers check isShowing() as well.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest (support) alert dialog and runs its click message. */
    private static void click(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        // The click posts its work to the main looper, and idling runs that work before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AlertDialog puts its message text in the standard android.R.id.message view.
     */
    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static Main main() {
        // setup() runs create, start and resume, and visible() attaches the window so the views
        // lay out.
        Main main = Robolectric.buildActivity(Main.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The loop body is empty because getNextStartedActivity itself removes the head of the
        // queue, so later next() calls see only what the test triggers.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the storage permission request made at start
        }
        return main;
    }

    /**
     * Creates and binds a fresh ViewHolder for position p outside any layout pass, so rows that
     * are off screen can still be read; raw types let one helper serve any adapter.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static RecyclerView.ViewHolder bind(RecyclerView rv, int p) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(p));
        a.bindViewHolder(h, p);
        return h;
    }

    /**
     * Returns the recycler_view of the first fragment of that class that has a view, skipping
     * fragments not yet created; when none matches, the AssertionError fails the test.
     */
    private static RecyclerView list(Main main, Class<?> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Each row of a tab as shown: the notice, or the header title and the titles of its cards. */
    private static List<String> rows(Main main, Class<?> page) {
        RecyclerView rv = list(main, page);
        List<String> out = new ArrayList<>();
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            View row = bind(rv, p).itemView;
            // A row whose root view is a TextView is the notice, and its text is added as is.
            if (row instanceof TextView) {
                out.add(((TextView) row).getText().toString());
                continue;
            }
            // Any other row holds a nested card list, and each card is bound so its title can be
            // read.
            RecyclerView inner = row.findViewById(R.id.recycler_view_list);
            List<String> cards = new ArrayList<>();
            for (int q = 0; q < inner.getAdapter().getItemCount(); q++) {
                cards.add(((TextView) bind(inner, q).itemView.findViewById(R.id.title)).getText().toString());
            }
            // The header title is prefixed only when lyt_title is visible, so a row without a
            // header becomes just "[North News 24, South Sports]", while a country row becomes
            // "Northland[North FM]".
            boolean header = row.findViewById(R.id.lyt_title).getVisibility() == View.VISIBLE;
            out.add((header ? ((TextView) row.findViewById(R.id.itemTitle)).getText() : "") + cards.toString());
        }
        return out;
    }

    /**
     * The launcher activity inflates one content child, starts Splash and finishes itself.
     */
    @Test
    public void tvShowsLayoutStartsSplashAndFinishes() {
        Activity tv = Robolectric.buildActivity(tv.class).setup().get();
        assertEquals(1, ((ViewGroup) tv.findViewById(android.R.id.content)).getChildCount());
        assertEquals(".Splash", next(tv));
        assertTrue(tv.isFinishing());
    }

    /**
     * With an empty cache, Splash fetches and saves the data, swaps the spinner for the logo, and
     * starts Main 3 s after the response.
     */
    @Test
    public void splashFetchesCachesShowsLogoThenMain() throws Exception {
        // Frames do not move the clock on their own: it moves 16 ms per step, so the response
        // (and the 3 s delay it posts) is known to within one step.
        ShadowChoreographer.setPaused(true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Each of up to 1000 steps moves looper time 16 ms and sleeps 10 ms of real time, giving
        // the network thread wall-clock time to answer while the clock moves in known steps.
        for (int i = 0; i < 1000 && !PrefsHelper.hasCache(splash); i++) {
            idleFor(16);
            Thread.sleep(10);
        }
        assertTrue(PrefsHelper.hasCache(splash));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.loading).getVisibility());
        // The 3 s delay was posted at some time T within the last 16 ms step (t-16 < T <= t), so
        // at t+2980 it has not fired, and the 20 ms that follow reach at least T+3000.
        idleFor(2980);
        assertNull(next(splash));
        idleFor(20);
        assertEquals(".Main", next(splash));
        assertTrue(splash.isFinishing());
    }

    /**
     * Serves an update and a message from an in-process HttpServer, checks that Main shows both
     * dialogs and that the update button opens the URL, then points the config at sources that
     * switch them off or fail.
     */
    @Test
    public void servedConfigTurnsMainsDialogsOnAndShippedOneOff() throws Exception {
        byte[] served = ("{\"update_version\":\"2\",\"update_url\":\"https://example.com/v2\","
                + "\"msg_enable\":\"1\",\"msg_text\":\"Served notice\"}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the OS pick a free port, which is read back through getAddress().
        HttpServer config = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        config.createContext("/", ex -> {
            ex.sendResponseHeaders(200, served.length);
            ex.getResponseBody().write(served);
            ex.close();
        });
        config.start();
        // Redirects the remote-config fetch to the local server; the finally block clears it, so
        // later tests run with the default source.
        System.setProperty("remoteconfig.url", "http://127.0.0.1:" + config.getAddress().getPort() + "/");
        try {
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            assertTrue(TestSupport.idleUntil(() -> PrefsHelper.hasCache(splash)));
            // A log entry under tag GAv4 must record that the Splash config was fetched.
            assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("category=Splash, label=Config, action=Fetched")));
            idleFor(3000);
            // Main is built from the intent that Splash queued, so it gets the same extras a real
            // launch would.
            ActivityController<Main> controller = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup();
            Main main = controller.get();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The message dialog is shown last and the update dialog just before it, so index
            // size() - 2 picks the update.
            Dialog update = shown.get(shown.size() - 2);
            assertEquals("Served notice", message(dialog()));
            click(AlertDialog.BUTTON_POSITIVE);
            assertFalse(shown.get(shown.size() - 1).isShowing());
            assertEquals("A new version of this app is available.", message(update));
            while (shadowOf(main).getNextStartedActivity() != null) {
                // drops the storage permission request made at start
            }
            ((AlertDialog) update).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the posted click work, so the ACTION_VIEW intent is queued before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("https://example.com/v2", open.getDataString());

            // The backend stand-in's shipped config, fetched by Main's refresh, turns them off.
            System.setProperty("remoteconfig.url", BackendServer.BASE + "/config.json");
            ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
            // Waits until the latest dialog has closed, which the refresh reaches once it ends.
            assertTrue(TestSupport.idleUntil(() -> !dialog().isShowing()));
            int count = ShadowDialog.getShownDialogs().size();
            // Pausing and resuming Main runs its dialog check again; an unchanged count of shown
            // dialogs shows that the shipped config turned both dialogs off.
            controller.pause().resume();
            assertEquals(count, ShadowDialog.getShownDialogs().size());

            // A config server with no config to give: the fetch fails and the refresh still ends.
            System.setProperty("remoteconfig.url", BackendServer.BASE + "/no-config.json");
            ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
            assertTrue(TestSupport.idleUntil(() -> !dialog().isShowing()));
        } finally {
            System.clearProperty("remoteconfig.url");
            config.stop(0);
        }
    }

    /**
     * With a saved cache and the backend stopped, Splash goes straight to the logo and then Main,
     * with no error dialog.
     */
    @Test
    public void splashWithCacheNeedsNoServer() throws Exception {
        PrefsHelper.saveCache(RuntimeEnvironment.getApplication(), data());
        BackendServer.stop();
        try {
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            assertEquals(View.VISIBLE, splash.findViewById(R.id.imageView).getVisibility());
            assertEquals(View.GONE, splash.findViewById(R.id.loading).getVisibility());
            idleFor(3000);
            assertEquals(".Main", next(splash));
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void splashFetchErrorOffersTryAgainAndContactUs() throws Exception {
        // With no backend, Splash shows the connection-error dialog: its positive button retries
        // the fetch, and its neutral button opens a page and finishes.
        BackendServer.stop();
        try {
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            assertTrue(TestSupport.idleUntil(() -> dialog() != null && dialog().isShowing()));
            Dialog first = dialog();
            assertEquals(splash.getString(R.string.conn_error2), message(first));
            assertEquals(splash.getString(R.string.exit), ((AlertDialog) first).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            // Started before the click, so the retry finds the server.
            BackendServer.start();
            click(AlertDialog.BUTTON_POSITIVE);
            assertTrue(TestSupport.idleUntil(() -> PrefsHelper.hasCache(splash)));
            idleFor(3000);
            assertEquals(".Main", next(splash));

            // Clearing prefs removes the cache, so the second Splash has to fetch again and fail.
            PrefsHelper.getPrefs(splash).edit().clear().commit();
            BackendServer.stop();
            Splash second = Robolectric.buildActivity(Splash.class).setup().get();
            // Waits for a dialog other than the first one, which dialog() would otherwise still
            // return.
            assertTrue(TestSupport.idleUntil(() -> dialog() != first && dialog().isShowing()));
            click(AlertDialog.BUTTON_NEUTRAL);
            Intent view = shadowOf(second).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://web.facebook.com/example.page/", view.getDataString());
            assertTrue(second.isFinishing());
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void mainBuildsTabsFromCache() throws Exception {
        JSONObject o = new JSONObject(data());
        JSONArray channels = o.getJSONArray("channels");
        List<String> north = new ArrayList<>(Arrays.asList("North News 24", "North Sports"));
        // Only Extra 1 to Extra 10 are expected in the Northland row, so with the two north
        // channels the row is expected to stop at 12 cards and leave out Extra 11.
        for (int i = 1; i <= 11; i++) {
            // Each copy is parsed from channel 1's text, so editing it leaves the original entry
            // untouched.
            channels.put(new JSONObject(channels.getJSONObject(1).toString()).put("id", 1000 + i).put("title", "Extra " + i));
            if (i <= 10) {
                north.add("Extra " + i);
            }
        }
        PrefsHelper.saveCache(RuntimeEnvironment.getApplication(), o.toString());
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup().visible();
        Main main = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("LIVE TV", "LIVE RADIO", "Video on Demand", "Favourites Items"), titles);
        assertEquals(Arrays.asList("Welcome to the stand-in TV list.", "[North News 24, South Sports]",
                "Explore Categories[NEWS, SPORTS]", "Northland" + north, "Southland[South News, South Sports]",
                "Westland[West News]"), rows(main, Main.TvFragment.class));
        assertEquals(Arrays.asList("Radio from the stand-in backend.", "[North FM]", "Explore Categories[MUSIC, TALK]",
                "Northland[North FM]", "Southland[South Talk]", "Westland[West Music]"), rows(main, Main.RadioFragment.class));
        assertEquals(Arrays.asList("[Sample Film]", "Explore Categories[MOVIES, DOCUMENTARY]", "Northland[Sample Film]",
                "Southland[Nature Story]"), rows(main, Main.VodFragment.class));

        // Favourites tab: empty message without favourites.
        tabs.getTabAt(3).select();
        // Selecting tab 3 creates the favourites fragment, and idling lets it attach before its
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Main.FavoritesFragment) {
                TextView empty = f.getView().findViewById(R.id.text_view);
                assertEquals(View.VISIBLE, empty.getVisibility());
                assertEquals(main.getString(R.string.no_fav), empty.getText().toString());
            }
        }

        // The "more" button of a country row opens Countries with that row.
        bind(list(main, Main.TvFragment.class), 3).itemView.findViewById(R.id.btn_more).performClick();
        // Row 3 is Northland, after the notice, the featured row and Explore Categories; its more
        // button queues a Countries intent with type "t" and the row's ContentModel.
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Countries.class.getName(), more.getComponent().getClassName());
        assertEquals("t", more.getStringExtra("type"));
        assertEquals("Northland", ((ContentModel) more.getSerializableExtra("EXTRA_OBJC")).getTitle());

        // AppDialogs with the shipped remote-config defaults: no uninstall, update or message dialog.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refreshFromMenuKeepsTabAndFailureUsesOldCache() throws Exception {
        PrefsHelper.saveCache(RuntimeEnvironment.getApplication(), oldData());
        Main main = main();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Old notice", rows(main, Main.VodFragment.class).get(0));
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        // The wait ends once the saved cache no longer holds the old notice and the latest dialog
        // has closed, so the rows are read after the refresh.
        assertTrue(TestSupport.idleUntil(() -> !PrefsHelper.getPrefs(main).getString("cache", "").contains("Old notice")
                && !dialog().isShowing()));
        assertEquals("[Sample Film]", rows(main, Main.VodFragment.class).get(0));
        assertEquals(2, tabs.getSelectedTabPosition());

        // Re-seeds the old data, so a failed refresh can be told apart from a successful one.
        PrefsHelper.saveCache(main, oldData());
        BackendServer.stop();
        try {
            ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
            assertTrue(TestSupport.idleUntil(() -> "Refreshing error.".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(dialog().isShowing());
            assertEquals("Old notice", rows(main, Main.VodFragment.class).get(0));
            assertEquals(2, tabs.getSelectedTabPosition());
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void staleCacheIsRefreshedAtStart() throws Exception {
        PrefsHelper.saveCache(RuntimeEnvironment.getApplication(), oldData());
        PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putLong("cache_time", 0).commit();
        Main main = main();
        assertTrue(TestSupport.idleUntil(() -> !PrefsHelper.isCacheStale(main) && !dialog().isShowing()));
        assertEquals("[Sample Film]", rows(main, Main.VodFragment.class).get(0));
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    }

    @Test
    public void backMenuSearchAndExit() throws Exception {
        PrefsHelper.saveCache(RuntimeEnvironment.getApplication(), data());
        Main main = main();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        main.onBackPressed();
        assertEquals(0, tabs.getSelectedTabPosition());
        main.onBackPressed();
        assertEquals("Press back again to close this app", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        Main other = main();
        ((Toolbar) other.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        assertEquals(".MainS", next(other));
        ((Toolbar) other.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.exit, 0);
        assertFalse(other.isFinishing());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void drawerEntries() throws Exception {
        PrefsHelper.saveCache(RuntimeEnvironment.getApplication(), data());
        Main main = main();
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals(10, menu.size());

        main.onNavigationItemSelected(menu.findItem(R.id.nav_report));
        assertEquals(main.getString(R.string.report_help), message(dialog()));
        main.onNavigationItemSelected(menu.findItem(R.id.nav_copyright));
        assertEquals(main.getString(R.string.copyright_text), message(dialog()));

        main.onNavigationItemSelected(menu.findItem(R.id.nav_stream));
        ((EditText) dialog().findViewById(R.id.InputDialog)).setText("http://127.0.0.1:8089/media/tv.m3u8");
        // The URL typed into InputDialog becomes the data of the MainP intent.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MainP.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/media/tv.m3u8", play.getDataString());

        // Parallel arrays: each drawer id must open ACTION_VIEW on the https link stored under the
        // config key at the same index.
        int[] ids = {R.id.nav_fbPage, R.id.nav_fbGroup, R.id.nav_web};
        String[] keys = {"fb_page", "fb_group", "website"};
        for (int i = 0; i < ids.length; i++) {
            main.onNavigationItemSelected(menu.findItem(ids[i]));
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("https://"));
            assertEquals(AppDialogs.getConfig(keys[i]), view.getDataString());
        }
        main.onNavigationItemSelected(menu.findItem(R.id.nav_support));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + AppDialogs.getConfig("support_email"), mail.getDataString());
        main.onNavigationItemSelected(menu.findItem(R.id.nav_share));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(AppDialogs.getConfig("website")));

        main.onNavigationItemSelected(menu.findItem(R.id.nav_setting));
        assertEquals(".Settings", next(main));
        main.onNavigationItemSelected(menu.findItem(R.id.nav_record));
        assertEquals(".MainRC", next(main));
    }
}
