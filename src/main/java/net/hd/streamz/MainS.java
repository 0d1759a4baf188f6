/*
 * Shows a searchable, filterable list of live TV, radio and on-demand entries read from cached
 * JSON, and lets the user play, favourite or report each one. Every change of tab, search text or
 * spinner updates the filter fields and calls loadChannels. loadChannels rebuilds the shared
 * channel, category and country lists in place from PrefsHelper's cached data and refreshes their
 * adapters. The category and country spinners are fed by lists that each load rebuilds, so their
 * positions are only meaningful against the latest load, with position 0 holding the "All" label.
 * Play and options listeners on ChannelAdapter hand a chosen entry to Utils for playback, or to a
 * report form sent through Utils.sendRequest.
 */
package net.hd.streamz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single item-selected listener for all three spinners, telling them apart in
 * onItemSelected by view id.
 */
public class MainS extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Rows shown by channelAdapter; this same list object is handed to ChannelAdapter, and
     * loadChannels clears and refills it rather than replacing it.
     */
    private List<MediaItem> channels = new ArrayList<>();
    /**
     * Distinct categories from the last load, in first-seen order; entry i appears at category
     * spinner position i + 1 because categoryNames holds "All (Category)" at 0.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Backs categoryAdapter directly, so loadChannels keeps it exactly one longer than categories,
     * with the All label first.
     */
    private List<String> categoryNames = new ArrayList<>();
    /**
     * Same scheme as categories: countries entry i is country spinner position i + 1, and
     * countryNames has the All label at 0.
     */
    private List<Country> countries = new ArrayList<>();
    private List<String> countryNames = new ArrayList<>();
    /**
     * Current search text; the empty string matches every entry because any string contains it.
     */
    private String query = "";
    /**
     * tabType must equal an entry's "type" field for the entry to be listed; the three tags only
     * build the tracker screen name. An empty qualityFilter means no quality filter, otherwise it
     * is matched as a substring of each entry's "tag".
     */
    private String tabType = "t", tabTag = "~TV", categoryTag = "~ALL(Category)", countryTag = "~All (Country)", qualityFilter = "";
    /**
     * -1 means no category or country filter; any other value is an id taken from the categories
     * or countries list.
     */
    private int categoryId = -1, countryId = -1;
    private RecyclerView channelView;
    private ChannelAdapter channelAdapter;
    private ArrayAdapter<String> categoryAdapter;
    private ArrayAdapter<String> countryAdapter;
    private ArrayAdapter<String> qualityAdapter;
    private TabLayout tabLayout;
    /**
     * Lets the anonymous listener classes below reach the activity without writing MainS.this.
     */
    Activity activity = this;
    private Tracker tracker;
    /**
     * Created anew in each onStart and unregistered in onStop, so it only receives broadcasts
     * while the activity is started.
     */
    private RefreshReceiver refreshReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before loadChannels, which reads channels from PrefsHelper.getCachedData.
        PrefsHelper.init(this);
        AppInit.init();
        setContentView(R.layout.activity_main_s);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's up arrow acts as back, with the same fade transition that onBackPressed
        // applies.
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
            overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
        });

        // The tracker must be set before the first loadChannels call, which sends a screen view
        // through it.
        tracker = ((HDApp) getApplication()).getTracker();
        new AdsManager(MainS.this).loadBanner((RelativeLayout) findViewById(R.id.meView));
        channelView = findViewById(R.id.channel);
        // The adapter is built before the first load so that loadChannels can notify it.
        channelAdapter = new ChannelAdapter(this, channels);
        channelView.setAdapter(channelAdapter);
        // First load runs with the default tab, filters and empty query, while the spinners'
        // adapters are still null.
        loadChannels(query);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_tab_live_tv).setText("LIVE TV"));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_tab_radio).setText("LIVE RADIO"));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_tab_video_library).setText("Video on Demand"));
        // Only a change of tab reloads; reselecting the current tab does nothing. Category,
        // country and quality filters are kept across tab changes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the addTab order above: 0 TV, 1 radio, 2 on demand, matching
                // the "t", "r" and "v" type codes. The field defaults match tab 0.
                switch (tab.getPosition()) {
                    case 0:
                        tabType = "t";
                        tabTag = "~TV";
                        break;
                    case 1:
                        tabType = "r";
                        tabTag = "~RADIO";
                        break;
                    case 2:
                        tabType = "v";
                        tabTag = "~VOD";
                        break;
                }
                loadChannels(query);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        Spinner spinQuality = findViewById(R.id.spinnerQ);
        // Listeners are set before the adapters; Android typically reports the initial position 0
        // selection once each spinner is laid out, which runs onItemSelected and reloads the list.
        spinQuality.setOnItemSelectedListener(this);
        // The order here must match the switch in onItemSelected, which maps positions 1, 2 and 3
        // to the tag substrings "low", "mid" and "high".
        List<String> qualities = new ArrayList<>();
        qualities.add("All (Quality)");
        qualities.add("Low");
        qualities.add("Medium");
        qualities.add("High");
        qualityAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, qualities);
        qualityAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinQuality.setAdapter(qualityAdapter);

        Spinner spinCategory = findViewById(R.id.spinnerCat);
        spinCategory.setOnItemSelectedListener(this);
        // categoryNames is passed as the adapter's own list, so loadChannels' edits show after
        // notifyDataSetChanged without rebuilding the adapter.
        categoryAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, categoryNames);
        categoryAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinCategory.setAdapter(categoryAdapter);

        Spinner spinCountry = findViewById(R.id.spinnerCou);
        spinCountry.setOnItemSelectedListener(this);
        countryAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, countryNames);
        countryAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinCountry.setAdapter(countryAdapter);
    }


    /**
     * Rebuilds channels, categories and countries from the cached JSON by applying, in order, the
     * status, text, type, quality, category and country tests. It then refreshes the adapters and
     * resynchronises the spinners. Matching uses the query argument; callers pass the query field.
     */
    private void loadChannels(String query) {

        // The screen name joins the three tags, e.g. "Search~TV~ALL(Category)~All (Country)" with
        // the defaults, so each filter combination is reported as its own screen.
        tracker.setScreenName("Search" + tabTag + categoryTag + countryTag);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        String status = "yes";
        // the "HDX" query lists hidden entries instead of visible ones
        if (query.equals("HDX")) {
            status = "hide";
        }
        // Each reload jumps back to the top and replays the grid layout animation.
        channelView.setHasFixedSize(true);
        channelView.scrollToPosition(0);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_layout_animation);
        channelView.setLayoutAnimation(controller);

        // The name lists restart with their All label so that spinner position 0 always maps to no
        // filter.
        channels.clear();
        categories.clear();
        categoryNames.clear();
        categoryNames.add("All (Category)");
        countries.clear();
        countryNames.clear();
        countryNames.add("All (Country)");

        // One catch covers the whole loop. A missing or mistyped field in any entry ends the
        // rebuild, leaving channels only partly filled; the lists below then show that part.
        try {
            // The cached object must hold a "channels" array; without it the catch below leaves
            // every list empty apart from the All labels.
            JSONArray array = PrefsHelper.getCachedData(this).getJSONArray("channels");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // tag is read before any test, so an entry lacking it ends the rebuild even if it
                // would have been filtered out.
                String tag = obj.getString("tag");

                // Only entries whose status equals "yes", or "hide" for the HDX query, are
                // considered.
                if (obj.getString("status").equals(status)) {
                    // Case-insensitive substring match on title or des; with query "NeWs" an entry
                    // titled "World News" passes. The | operator evaluates both sides, so every
                    // entry needs both fields. With query HDX this test still applies, so a hidden
                    // entry is listed only if its title or des contains "hdx".
                    if (obj.getString("title").toLowerCase().contains(query.toLowerCase()) | obj.getString("des").toLowerCase().contains(query.toLowerCase())) {

                        if (obj.getString("type").equals(tabType)) {

                            // With no quality filter, every entry past the type test feeds the
                            // category and country lists, whether or not it passes the category
                            // and country tests below. The spinners therefore offer every category
                            // and country present for this tab and query, not only those in the
                            // shown list.
                            if (qualityFilter.equals("")) {
                                // These objects are used only for the id comparison in
                                // containsCategory and containsCountry and for the getId and
                                // getTitle reads in onItemSelected.
                                Category c = new Category(0, obj.getInt("cat_id"), obj.getString("cat_title"), "", "");
                                Country co = new Country(0, obj.getInt("cou_id"), obj.getString("cou_title"), "", 0);
                                // Titles go into categoryNames in step with categories, which
                                // keeps categories index i at name index i + 1.
                                if (!containsCategory(categories, c)) {
                                    categories.add(c);
                                    categoryNames.add(obj.getString("cat_title"));
                                }
                                if (!containsCountry(countries, co)) {
                                    countries.add(co);
                                    countryNames.add(obj.getString("cou_title"));
                                }
                                // Four combinations: with both ids at -1 every entry is added,
                                // otherwise the entry's cat_id and cou_id must equal whichever ids
                                // are set. For example, categoryId 5 with countryId -1 adds every
                                // entry with cat_id 5 from any country.
                                if (categoryId == -1) {
                                    if (countryId == -1)
                                        channels.add(new MediaItem(
                                                obj.getInt("id"),
                                                obj.getInt("cat_id"),
                                                obj.getInt("cou_id"),
                                                obj.getString("title"),
                                                obj.getString("cat_title"),
                                                obj.getString("cou_title"),
                                                obj.getString("quality"),
                                                obj.getString("type"),
                                                obj.getString("status"),
                                                obj.getString("logo"),
                                                obj.getInt("views"),
                                                obj.optString("pl")
                                        ));
                                    else if (obj.getInt("cou_id") == countryId)
                                        channels.add(new MediaItem(
                                                obj.getInt("id"),
                                                obj.getInt("cat_id"),
                                                obj.getInt("cou_id"),
                                                obj.getString("title"),
                                                obj.getString("cat_title"),
                                                obj.getString("cou_title"),
                                                obj.getString("quality"),
                                                obj.getString("type"),
                                                obj.getString("status"),
                                                obj.getString("logo"),
                                                obj.getInt("views"),
                                                obj.optString("pl")
                                        ));
                                } else if (obj.getInt("cat_id") == categoryId) {
                                    if (countryId == -1)
                                        channels.add(new MediaItem(
                                                obj.getInt("id"),
                                                obj.getInt("cat_id"),
                                                obj.getInt("cou_id"),
                                                obj.getString("title"),
                                                obj.getString("cat_title"),
                                                obj.getString("cou_title"),
                                                obj.getString("quality"),
                                                obj.getString("type"),
                                                obj.getString("status"),
                                                obj.getString("logo"),
                                                obj.getInt("views"),
                                                obj.optString("pl")
                                        ));
                                    else if (obj.getInt("cou_id") == countryId)
                                        channels.add(new MediaItem(
                                                obj.getInt("id"),
                                                obj.getInt("cat_id"),
                                                obj.getInt("cou_id"),
                                                obj.getString("title"),
                                                obj.getString("cat_title"),
                                                obj.getString("cou_title"),
                                                obj.getString("quality"),
                                                obj.getString("type"),
                                                obj.getString("status"),
                                                obj.getString("logo"),
                                                obj.getInt("views"),
                                                obj.optString("pl")
                                        ));
                                }
                            } else if (tag.contains(qualityFilter)) {
                                // With a quality filter, only entries whose tag contains it, e.g.
                                // "high" for the High choice, feed the spinner lists. They then
                                // face the same category and country tests as above.
                                Category c = new Category(0, obj.getInt("cat_id"), obj.getString("cat_title"), "", "");
                                Country co = new Country(0, obj.getInt("cou_id"), obj.getString("cou_title"), "", 0);
                                if (!containsCategory(categories, c)) {
                                    categories.add(c);
                                    categoryNames.add(obj.getString("cat_title"));
                                }
                                if (!containsCountry(countries, co)) {
                                    countries.add(co);
                                    countryNames.add(obj.getString("cou_title"));
                                }

                                if (categoryId == -1) {
                                    if (countryId == -1)
                                        channels.add(new MediaItem(
                                                obj.getInt("id"),
                                                obj.getInt("cat_id"),
                                                obj.getInt("cou_id"),
                                                obj.getString("title"),
                                                obj.getString("cat_title"),
                                                obj.getString("cou_title"),
                                                obj.getString("quality"),
                                                obj.getString("type"),
                                                obj.getString("status"),
                                                obj.getString("logo"),
                                                obj.getInt("views"),
                                                obj.optString("pl")
                                        ));
                                    else if (obj.getInt("cou_id") == countryId)
                                        channels.add(new MediaItem(
                                                obj.getInt("id"),
                                                obj.getInt("cat_id"),
                                                obj.getInt("cou_id"),
                                                obj.getString("title"),
                                                obj.getString("cat_title"),
                                                obj.getString("cou_title"),
                                                obj.getString("quality"),
                                                obj.getString("type"),
                                                obj.getString("status"),
                                                obj.getString("logo"),
                                                obj.getInt("views"),
                                                obj.optString("pl")
                                        ));
                                } else if (obj.getInt("cat_id") == categoryId) {
                                    if (countryId == -1)
                                        channels.add(new MediaItem(
                                                obj.getInt("id"),
                                                obj.getInt("cat_id"),
                                                obj.getInt("cou_id"),
                                                obj.getString("title"),
                                                obj.getString("cat_title"),
                                                obj.getString("cou_title"),
                                                obj.getString("quality"),
                                                obj.getString("type"),
                                                obj.getString("status"),
                                                obj.getString("logo"),
                                                obj.getInt("views"),
                                                obj.optString("pl")
                                        ));
                                    else if (obj.getInt("cou_id") == countryId)
                                        channels.add(new MediaItem(
                                                obj.getInt("id"),
                                                obj.getInt("cat_id"),
                                                obj.getInt("cou_id"),
                                                obj.getString("title"),
                                                obj.getString("cat_title"),
                                                obj.getString("cou_title"),
                                                obj.getString("quality"),
                                                obj.getString("type"),
                                                obj.getString("status"),
                                                obj.getString("logo"),
                                                obj.getInt("views"),
                                                obj.optString("pl")
                                        ));
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        channelAdapter.notifyDataSetChanged();
        // The spinners' adapters are built in onCreate after the first load. Each spinner then
        // shows its chosen entry at its new position, or "All" where it is gone, whose selection
        // reloads the list without that filter.
        if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
        if (countryAdapter != null) {
            countryAdapter.notifyDataSetChanged();
            // Looks up the chosen ids in the rebuilt lists; position 0 stays when an id is -1 or
            // no longer present. For example, countries with ids [4, 9] and countryId 9 give
            // position 2.
            int categoryPosition = 0, countryPosition = 0;
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == categoryId) categoryPosition = i + 1;
            }
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getId() == countryId) countryPosition = i + 1;
            }
            ((Spinner) findViewById(R.id.spinnerCat)).setSelection(categoryPosition, false);
            ((Spinner) findViewById(R.id.spinnerCou)).setSelection(countryPosition, false);
        }

        // The options and play listeners are installed again on every load; they use only the item
        // passed in and the activity, not the filter state.
        channelAdapter.setOptionsListener(new ChannelAdapter.ChannelOptionsListener() {
            @Override
            public void onItemOptions(View view, final MediaItem item, int position) {
                if (item != null) {
                    // Entry 0 is the favourite toggle, labelled by FavouriteManager for this item,
                    // and entry 1 opens the report form; the switch below relies on this order.
                    CharSequence[] items = {FavouriteManager.getFavouriteLabel(MainS.this, item), "Report"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainS.this);
                    builder.setTitle(item.getTitle())
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            FavouriteManager.toggleFavourite(MainS.this, item);
                                            tracker.send(new HitBuilders.EventBuilder().setCategory("Channel").setLabel(item.getTitle()).setAction("Favourite").build());
                                            // Redraws the list so rows can reflect the changed
                                            // favourite state.
                                            channelAdapter.notifyDataSetChanged();
                                            break;
                                        case 1:
                                            LayoutInflater layoutInflater = LayoutInflater.from(activity);
                                            View promptView = layoutInflater.inflate(R.layout.input_dialog_box, null);
                                            TextView dialogTitle = promptView.findViewById(R.id.dialogTitle);
                                            dialogTitle.setText(String.format("Report to \"%s\"", item.getTitle()));

                                            final TextView dialogTextSp = promptView.findViewById(R.id.dialogTextSp);
                                            final Spinner dialogSpinner = promptView.findViewById(R.id.spinner);

                                            // The item's links are parsed as a JSON array of
                                            // strings, giving one source choice per element. If
                                            // parsing fails the list stays empty and the report
                                            // carries an empty quality.
                                            final ArrayList<String> quality = new ArrayList<>();
                                            try {
                                                JSONArray array = new JSONArray(item.getLinks());
                                                for (int i = 0; i < array.length(); i++)
                                                    quality.add((String) array.get(i));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // The source spinner is shown only when there is more
                                            // than one link; a single link is used without asking.
                                            if (quality.size() > 1) {
                                                dialogTextSp.setVisibility(View.VISIBLE);
                                                dialogSpinner.setVisibility(View.VISIBLE);
                                                String[] myQ = quality.toArray(new String[quality.size()]);
                                                ArrayAdapter qualityAdapter = new ArrayAdapter
                                                        (MainS.this, android.R.layout.simple_spinner_dropdown_item, myQ);
                                                dialogSpinner.setAdapter(qualityAdapter);
                                            }

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                            alertDialogBuilder.setView(promptView);

                                            final EditText userInput = promptView.findViewById(R.id.InputDialog);
                                            // The form cannot be dismissed by back or an outside
                                            // touch; only Send or Cancel closes it.
                                            alertDialogBuilder
                                                    .setCancelable(false)
                                                    .setPositiveButton("Send",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    String msg = userInput.getText().toString();
                                                                    try {
                                                                        String encodedMessage = URLEncoder.encode(msg, "utf-8");
                                                                        String srcQ;
                                                                        // Spinner positions equal quality indices because
                                                                        // its adapter was built from the same list in the
                                                                        // same order.
                                                                        if (quality.size() > 1)
                                                                            srcQ = quality.get(dialogSpinner.getSelectedItemPosition());
                                                                        else
                                                                            srcQ = quality.isEmpty() ? "" : quality.get(0);

                                                                        // When Utils.isConnectedWithoutVpn returns false,
                                                                        // nothing is sent and only a toast is shown.
                                                                        if (Utils.isConnectedWithoutVpn(MainS.this)) {
                                                                            tracker.send(new HitBuilders.EventBuilder().setCategory("Channel").setLabel(item.getTitle() + "(" + srcQ + ")").setAction("Report").build());
                                                                            // Form-encoded body: title, source and message are
                                                                            // URL-encoded as UTF-8, while the user id and
                                                                            // channel id are appended as they are.
                                                                            String data = "user_id=" + PrefsHelper.getUserId(MainS.this)
                                                                                    + "&ch_id=" + item.getId()
                                                                                    + "&ch_title=" + URLEncoder.encode(item.getTitle(), "utf-8")
                                                                                    + "&quality=" + URLEncoder.encode(srcQ, "utf-8")
                                                                                    + "&message=" + encodedMessage;
                                                                            Utils.sendRequest(MainS.this, data);
                                                                        } else
                                                                            Toast.makeText(MainS.this, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                                                                    } catch (UnsupportedEncodingException e) {
                                                                        // UTF-8 is a charset every Java platform must
                                                                        // support, so this handler is not expected to run.
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                    .setNegativeButton("Cancel",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                            AlertDialog alertDialog = alertDialogBuilder.create();
                                            alertDialog.show();
                                            break;
                                    }
                                }
                            });
                    // Cancel only closes the dialog.
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder.create().show();
                }
            }
        });

        // Plays the tapped entry: several links open a chooser whose index is passed on, otherwise
        // index 0 is used.
        channelAdapter.setPlayListener(new ChannelAdapter.ChannelPlayListener() {
            @Override
            public void onItemPlay(View view, final MediaItem item, int position) {
                if (item != null) {
                    // Utils.initDependencies runs on every tap, before the connection check.
                    Utils.initDependencies(activity);
                    if (Utils.isConnectedWithoutVpn(MainS.this)) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Channel").setLabel(item.getTitle()).setAction("Play").build());
                        try {
                            // A links value that does not parse falls to the catch below, which
                            // shows the no-streams message.
                            JSONArray array = new JSONArray(item.getLinks());

                            // An array of zero or one links takes the else branch, which passes
                            // index 0.
                            if (array.length() > 1) {
                                ArrayList<String> links = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++)
                                    links.add((String) array.get(i));
                                CharSequence[] items = links.toArray(
                                        new CharSequence[links.size()]);
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainS.this);
                                builder.setTitle("Multiple Link Available").setItems(items,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The chosen list index is passed as the link index;
                                                // "t" and "v" go to Utils.choosePlayer, "r" goes to
                                                // the radio service, and any other type does
                                                // nothing.
                                                switch (item.getType()) {
                                                    case "t":
                                                    case "v":
                                                        Utils.choosePlayer(MainS.this, item, which, 0);
                                                        break;
                                                    case "r":
                                                        // Before radio starts, the soft keyboard of the
                                                        // focused view, such as the search field, is hidden.
                                                        View view = activity.getCurrentFocus();
                                                        if (view != null) {
                                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            assert imm != null;
                                                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                        }
                                                        Utils.startRadioService(MainS.this, item, which);
                                                        break;
                                                }
                                            }
                                        }
                                );
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                builder.create().show();
                            } else {
                                switch (item.getType()) {
                                    case "t":
                                    case "v":
                                        Utils.choosePlayer(MainS.this, item, 0, 0);
                                        break;
                                    case "r":
                                        View currentFocus = activity.getCurrentFocus();
                                        if (currentFocus != null) {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            assert imm != null;
                                            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                                        }
                                        Utils.startRadioService(MainS.this, item, 0);
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainS.this, getResources().getString(R.string.no_streams_available_download), Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(MainS.this, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Linear search by getId that returns false for an empty list. It runs once per qualifying
     * entry, so the rebuild's cost grows with entries times distinct countries.
     */
    static boolean containsCountry(List<Country> list, Country country) {
        boolean b = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == country.getId()) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Same id-only linear search as containsCountry, applied to categories.
     */
    static boolean containsCategory(List<Category> list, Category category) {
        boolean b = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == category.getId()) {
                b = true;
                break;
            }
        }
        return b;
    }


    @Override
    public void onResume() {
        super.onResume();
        AppDialogs.checkForUpdate(this);
        AppDialogs.showMessageDialog(this);
        Utils.updatePlayerView(activity, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh receiver on each start pairs with the unregister in onStop, keeping the two
        // calls balanced across repeated start and stop cycles.
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(My2.broadcastAction);
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must receive the same instance registered in onStart.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.s, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Opens the search field at once instead of showing only the icon.
        searchView.onActionViewExpanded();
        // Integer.MAX_VALUE lets the field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Search");
        // Each keystroke and each submit stores the text and reloads. Returning false on submit
        // lets SearchView also run its default submit action, while true on change marks the
        // change as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                query = s;
                loadChannels(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                query = s;
                loadChannels(s);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Adds the fade transition to every back navigation, including the toolbar arrow's.
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    /**
     * Receives only the My2.broadcastAction action, and only between onStart and onStop; each
     * broadcast refreshes the player view.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.updatePlayerView(activity, null);
        }
    }

    /**
     * Handles all three spinners. Category and country positions are offset by one from their
     * lists because position 0 is the All label, e.g. category position 2 picks categories.get(1).
     * Positions are read against the lists of the last load, which fed the adapters.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spinnerCat) {
            if (position == 0) {
                categoryId = -1;
                categoryTag = "~ALL(Category)";
            } else if (position > 0) {
                categoryId = categories.get(position - 1).getId();
                categoryTag = "~" + categories.get(position - 1).getTitle();
            }
            loadChannels(query);
        } else if (spinner.getId() == R.id.spinnerCou) {
            if (position == 0) {
                countryId = -1;
                countryTag = "~All (Country)";
            } else if (position > 0) {
                countryId = countries.get(position - 1).getId();
                countryTag = "~" + countries.get(position - 1).getTitle();
            }
            loadChannels(query);
        } else if (spinner.getId() == R.id.spinnerQ) {
            // The labels Low, Medium and High map to the tag substrings "low", "mid" and "high";
            // any other position leaves the filter unchanged but still reloads.
            switch (position) {
                case 0:
                    qualityFilter = "";
                    break;
                case 1:
                    qualityFilter = "low";
                    break;
                case 2:
                    qualityFilter = "mid";
                    break;
                case 3:
                    qualityFilter = "high";
                    break;
            }
            loadChannels(query);
        }
    }

    /**
     * Nothing to reset: every filter keeps its last value when a spinner loses its selection.
     */
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
