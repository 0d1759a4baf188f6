/*
 * Runs Main and the activities it starts under Robolectric on the backend server's data, checking
 * list contents, filter spinners, favourites and reports. startMain caches the server's data, so
 * Main builds its tabs from it. The helpers bind rows through each RecyclerView's adapter, click
 * buttons inside them and read the dialogs and toasts that result. Robolectric does not launch an
 * activity started by startActivity, so start() takes Main's last started intent, checks its class
 * and builds that activity. After each action the test calls TestSupport.idleUntil with a
 * condition that holds at once.
 */
package net.hd.streamz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Categories, Countries, search, favourites and reports, on the backend stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListsTest {

    /**
     * Rebuilt before each test; reportOfAChannelWithoutLinksIsSentWithNoQuality replaces it after
     * changing the cache.
     */
    private Main main;

    @Before
    public void startMain() throws Exception {
        // The servers must be up before the data request below and before the reports that tests
        // send.
        TestSupport.startServers();
        byte[] body = new URL(BackendServer.BASE + "/api/data.php").openStream().readAllBytes();
        // Saving stamps cache_time with the current time, so Main finds a fresh cache and builds
        // from this data at start.
        PrefsHelper.saveCache(RuntimeEnvironment.getApplication(), new String(body, StandardCharsets.UTF_8));
        main = Robolectric.buildActivity(Main.class).setup().visible().get();
        TestSupport.idleUntil(() -> true);
        // Drops intents started during setup, so start() later pops the one the test itself
        // triggered.
        shadowOf(main).clearNextStartedActivities();
    }

    @Test
    public void categoriesListsTheCategorysChannelsWithFilters() {
        // Explore row (section 2 of the TV tab), first category: News.
        click(bind(inner(tab(Main.TvFragment.class), 2), 0), R.id.card_view);
        // start fails unless the click started Categories, and it passes along the click's intent
        // with its extras.
        Categories cat = start(Categories.class);
        RecyclerView list = cat.findViewById(R.id.channel);
        assertEquals(List.of("North News 24", "South News", "West News"), titles(list));
        assertEquals(List.of("All (Country)", "Northland", "Southland", "Westland"), items(cat.findViewById(R.id.spinnerC)));
        // Quality filter position 1 leaves only West News, and the country spinner shrinks to the
        // countries still present.
        select(cat.findViewById(R.id.spinnerQ), 1);
        assertEquals(List.of("West News"), titles(list));
        assertEquals(2, ((Spinner) cat.findViewById(R.id.spinnerC)).getCount()); // All, Westland
        // Clicking a row of the category strip switches the category while the quality filter
        // stays set.
        click(bind(cat.findViewById(R.id.category), 1), R.id.card_view);
        assertEquals(List.of("South Sports"), titles(list));
        select(cat.findViewById(R.id.spinnerQ), 0);
        assertEquals(List.of("North Sports", "South Sports"), titles(list));
        select(cat.findViewById(R.id.spinnerC), 2);
        assertEquals(List.of("South Sports"), titles(list));
        click(bind(cat.findViewById(R.id.category), 0), R.id.card_view);
        assertEquals(List.of("South News"), titles(list));
        assertEquals(View.GONE, cat.findViewById(R.id.tv_msg).getVisibility());
        // The toggle marks South News as a favourite, so its options now offer removal.
        assertEquals("Remove from Favourites", toggleFavourite(list, 0));
        select(cat.findViewById(R.id.spinnerQ), 3);
        // No high-quality news from Southland: the filter falls back to every country.
        assertEquals("All (Country)", ((Spinner) cat.findViewById(R.id.spinnerC)).getSelectedItem());
        assertEquals(List.of("North News 24"), titles(list));
        // Quality 2, then Southland at position 1, then quality 0 moves Southland down to position
        // 2 and checks the selection follows it.
        select(cat.findViewById(R.id.spinnerQ), 2);
        select(cat.findViewById(R.id.spinnerC), 1);
        select(cat.findViewById(R.id.spinnerQ), 0);
        // Southland moves from position 1 to 2 and the spinner follows it.
        assertEquals("Southland", ((Spinner) cat.findViewById(R.id.spinnerC)).getSelectedItem());
        assertEquals(List.of("South News"), titles(list));
    }

    @Test
    public void countriesListsTheCountrysChannelsOfTheTabType() {
        // "more" of the Northland row (section 3 of the TV tab).
        click(bind(tab(Main.TvFragment.class).findViewById(R.id.recycler_view), 3), R.id.btn_more);
        // Countries opens on Northland, the country of the row whose "more" was clicked.
        Countries cou = start(Countries.class);
        RecyclerView list = cou.findViewById(R.id.channel);
        assertEquals(List.of("North News 24", "North Sports"), titles(list));
        assertEquals(List.of("All (Category)", "News", "Sports"), items(cou.findViewById(R.id.spinnerC)));
        select(cou.findViewById(R.id.spinnerQ), 2);
        assertEquals(List.of("North Sports"), titles(list));
        assertEquals(2, ((Spinner) cou.findViewById(R.id.spinnerC)).getCount()); // All, Sports
        // Strip position 1 switches the country to Southland under quality filter 2.
        click(bind(cou.findViewById(R.id.category), 1), R.id.card_view);
        assertEquals(List.of("South News"), titles(list));
        select(cou.findViewById(R.id.spinnerQ), 0);
        // Southland's radio channel stays out of the TV list.
        assertEquals(List.of("South News", "South Sports"), titles(list));
        // Marks South Sports as a favourite on this screen, so its options now offer removal.
        assertEquals("Remove from Favourites", toggleFavourite(list, 1));
        select(cou.findViewById(R.id.spinnerQ), 1);
        select(cou.findViewById(R.id.spinnerC), 1);
        select(cou.findViewById(R.id.spinnerQ), 0);
        // Sports moves from position 1 to 2 and the spinner follows it.
        assertEquals("Sports", ((Spinner) cou.findViewById(R.id.spinnerC)).getSelectedItem());
        assertEquals(List.of("South Sports"), titles(list));
        assertEquals(View.GONE, cou.findViewById(R.id.tv_msg).getVisibility());
        // Strip position 2 is Westland, chosen while the Sports category is still selected.
        click(bind(cou.findViewById(R.id.category), 2), R.id.card_view);
        // Westland has no sports: the filter falls back to every category.
        assertEquals("All (Category)", ((Spinner) cou.findViewById(R.id.spinnerC)).getSelectedItem());
        assertEquals(List.of("West News"), titles(list));
        // Quality 3 leaves no channel, and tv_msg becomes visible in place of the empty list.
        select(cou.findViewById(R.id.spinnerQ), 3);
        assertEquals(List.of(), titles(list));
        assertEquals(View.VISIBLE, cou.findViewById(R.id.tv_msg).getVisibility());
    }

    @Test
    public void searchMatchesTitleOrDescriptionPerTabAndFilters() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        MainS search = start(MainS.class);
        RecyclerView list = search.findViewById(R.id.channel);
        TabLayout tabs = search.findViewById(R.id.tabLayout);
        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // "north" matches channels titled "North…", so the matching ignores case.
        field.setQuery("north", false);
        assertEquals(List.of("North News 24", "North Sports"), titles(list));
        tabs.getTabAt(1).select();
        // Tab 1 runs the same query on the radio channels.
        assertEquals(List.of("North FM"), titles(list));
        assertEquals("Remove from Favourites", toggleFavourite(list, 0));
        // "HITS" matches North FM though its title lacks it, the description part of the test
        // name.
        field.setQuery("HITS", false);
        assertEquals(List.of("North FM"), titles(list));
        field.setQuery("HDX", false);
        assertEquals(List.of(), titles(list));
        tabs.getTabAt(2).select();
        assertEquals(List.of("Stand-in Clip"), titles(list));
        tabs.getTabAt(0).select();
        assertEquals(List.of("Test Channel"), titles(list));
        // An empty query lists all five TV channels of this data.
        field.setQuery("", false);
        assertEquals(5, titles(list).size());
        assertEquals(List.of("All (Category)", "News", "Sports"), items(search.findViewById(R.id.spinnerCat)));
        // Category filter position 1 narrows the TV list to News.
        select(search.findViewById(R.id.spinnerCat), 1);
        assertEquals(List.of("North News 24", "South News", "West News"), titles(list));
        select(search.findViewById(R.id.spinnerQ), 1);
        assertEquals(List.of("West News"), titles(list));
        assertEquals(3, ((Spinner) search.findViewById(R.id.spinnerCou)).getCount()); // All, Southland, Westland
        // Low-quality Sports comes first now: News moves to position 2 and the spinner follows it.
        assertEquals("News", ((Spinner) search.findViewById(R.id.spinnerCat)).getSelectedItem());
        select(search.findViewById(R.id.spinnerQ), 0);
        // Quality back to 0, then country position 2 (Southland) leaves South News.
        select(search.findViewById(R.id.spinnerCou), 2);
        assertEquals(List.of("South News"), titles(list));
        // No radio news: the category falls back to "All", and Southland stays chosen.
        tabs.getTabAt(1).select();
        // Lets the tab switch settle before its spinners and list are read.
        TestSupport.idleUntil(() -> true);
        assertEquals("All (Category)", ((Spinner) search.findViewById(R.id.spinnerCat)).getSelectedItem());
        assertEquals(List.of("South Talk"), titles(list));
    }

    @Test
    public void favouritesTabListsPlaysAndRemoves() {
        // Row of section 3 of the TV tab; position 0 is North News 24, channel 101.
        RecyclerView tvRow = inner(tab(Main.TvFragment.class), 3);
        assertEquals("Add to Favourites", optionLabel(tvRow, 0));
        assertEquals("Remove from Favourites", toggleFavourite(tvRow, 0));
        assertEquals(View.VISIBLE, bind(tvRow, 0).findViewById(R.id.favourite).getVisibility());
        // Also adds the first radio channel of section 3, North FM, so the favourites tab mixes
        // types.
        toggleFavourite(inner(tab(Main.RadioFragment.class), 3), 0);

        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        TestSupport.idleUntil(() -> true);
        RecyclerView favs = tab(Main.FavoritesFragment.class).findViewById(R.id.recycler_view);
        // The favourites tab lists the TV channel, then the radio channel.
        assertEquals(List.of("North News 24", "North FM"), titles(favs));
        // Playing the radio favourite starts the My2 service with the item in "data", not an
        // activity.
        bind(favs, 1).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(My2.class.getName(), service.getComponent().getClassName());
        assertEquals(201, ((MediaItem) service.getSerializableExtra("data")).getId());
        AlertDialog dialog = options(favs, 0);
        assertEquals("Remove from Favourites", String.valueOf(dialog.getListView().getAdapter().getItem(0)));
        // In the favourites tab option 0 removes the row, and FavouriteManager keeps one entry.
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(List.of("North FM"), titles(favs));
        assertEquals(1, FavouriteManager.getFavourites(main).size());
    }

    @Test
    public void reportReachesTheBackendAndItsAnswerShows() {
        RecyclerView row = inner(tab(Main.TvFragment.class), 3);
        int before = BackendServer.reports().size();
        // Position 1 of the row is North Sports, channel 102, whose link names fill the form's
        // spinner.
        AlertDialog form = reportForm(row, 1);
        Spinner links = form.findViewById(R.id.spinner);
        assertEquals(List.of("HD", "SD"), items(links));
        links.setSelection(1);
        ((EditText) form.findViewById(R.id.InputDialog)).setText("no sound");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String answer = "Thank you, your report on North Sports was sent.";
        // Waits for the backend's answer to arrive as a toast.
        TestSupport.idleUntil(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
        Map<String, String> report = BackendServer.reports().get(before);
        // The report is checked by field: channel id, chosen link name and typed message.
        assertEquals("102|SD|no sound", report.get("ch_id") + "|" + report.get("quality") + "|" + report.get("message"));
        // A second report goes through the same request queue: no more dispatcher threads.
        LongSupplier dispatchers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        long threads = dispatchers.getAsLong();
        reportForm(row, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> BackendServer.reports().size() == before + 2));
        assertEquals(threads, dispatchers.getAsLong());

        // With no active network the report stops before sending: one toast, no_conn, and the
        // report count unchanged.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int toasts = ShadowToast.shownToastCount();
        form = reportForm(row, 0);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> true);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.no_conn), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 2, BackendServer.reports().size());
    }

    @Test
    public void reportOfAChannelWithoutLinksIsSentWithNoQuality() throws Exception {
        JSONObject data = PrefsHelper.getCachedData(main);
        // Channel 101 is changed in both the "features" and "channels" arrays so every screen sees
        // it without links.
        for (String key : new String[]{"features", "channels"}) {
            for (int i = 0; i < data.getJSONArray(key).length(); i++) {
                JSONObject channel = data.getJSONArray(key).getJSONObject(i);
                if (channel.getInt("id") == 101) {
                    channel.put("quality", new JSONArray()); // North News 24 without links
                }
            }
        }
        PrefsHelper.saveCache(main, data.toString());
        // A new Main reads the changed cache; the Main from startMain keeps its old lists.
        main = Robolectric.buildActivity(Main.class).setup().visible().get();
        TestSupport.idleUntil(() -> true);
        RecyclerView row = inner(tab(Main.TvFragment.class), 3);
        // The same empty-quality report is then sent from Categories, Countries, search and the
        // favourites tab.
        sendReportOf101(reportForm(row, 0));
        click(bind(inner(tab(Main.TvFragment.class), 2), 0), R.id.card_view);
        sendReportOf101(reportForm(start(Categories.class).findViewById(R.id.channel), 0));
        click(bind(tab(Main.TvFragment.class).findViewById(R.id.recycler_view), 3), R.id.btn_more);
        sendReportOf101(reportForm(start(Countries.class).findViewById(R.id.channel), 0));
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        sendReportOf101(reportForm(start(MainS.class).findViewById(R.id.channel), 0));
        // Adds channel 101 to favourites so that it shows in tab 3.
        toggleFavourite(row, 0);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        TestSupport.idleUntil(() -> true);
        sendReportOf101(reportForm(tab(Main.FavoritesFragment.class).findViewById(R.id.recycler_view), 0));
    }

    private static void sendReportOf101(AlertDialog form) {
        int before = BackendServer.reports().size();
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until exactly one more report arrives at the backend.
        assertTrue(TestSupport.idleUntil(() -> BackendServer.reports().size() == before + 1));
        Map<String, String> report = BackendServer.reports().get(before);
        // "101|" means quality arrived as an empty string; a missing field would read "101|null".
        assertEquals("101|", report.get("ch_id") + "|" + report.get("quality"));
    }

    // --- helpers ---

    private View tab(Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given type in Main.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not found");
    }

    /** The channel (or category) row of section i of a tab's section list. */
    private static RecyclerView inner(View tab, int section) {
        // Binds the outer section row, then finds the inner horizontal list inside it.
        return bind(tab.findViewById(R.id.recycler_view), section).findViewById(R.id.recycler_view_list);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound, so rows off screen work and the click listeners set
        // in binding are attached.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        TestSupport.idleUntil(() -> true);
    }

    private <T extends Activity> T start(Class<T> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so the activity receives the extras Main put in it.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        TestSupport.idleUntil(() -> true);
        return activity;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every row is bound afresh and its R.id.title text read, in adapter order.
            titles.add(((TextView) bind(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static List<String> items(Spinner spinner) {
        Adapter adapter = spinner.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns the spinner items into text for comparison.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        TestSupport.idleUntil(() -> true);
    }

    /** Opens a row's options and returns the dialog. */
    private static AlertDialog options(RecyclerView list, int position) {
        click(bind(list, position), R.id.options);
        // The options button shows an AlertDialog, taken from Robolectric's latest dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String optionLabel(RecyclerView list, int position) {
        AlertDialog dialog = options(list, position);
        // The dialog is closed at once; its adapter can still be read for the first label.
        dialog.dismiss();
        return String.valueOf(dialog.getListView().getAdapter().getItem(0));
    }

    /** Picks the first option (the favourite toggle) and returns the label offered afterwards. */
    private static String toggleFavourite(RecyclerView list, int position) {
        // Item 0 is the favourite toggle; the dialog is then opened again to read the new label.
        options(list, position).getListView().performItemClick(null, 0, 0);
        TestSupport.idleUntil(() -> true);
        return optionLabel(list, position);
    }

    private static AlertDialog reportForm(RecyclerView list, int position) {
        // Item 1 of the options opens the report form, which becomes the latest dialog.
        options(list, position).getListView().performItemClick(null, 1, 1);
        TestSupport.idleUntil(() -> true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
