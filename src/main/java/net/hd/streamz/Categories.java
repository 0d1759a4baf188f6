/*
 * Shows the categories of one type and the channels of the selected category, all read from cached
 * JSON, with two spinners that narrow the channel list by quality and by country. onCreate reads
 * the starting category and type from the intent. loadCategories builds the category list and
 * creates the channel adapter, then loadChannels fills the channels; the spinner adapters are
 * built only after that. Each category click or spinner choice updates categoryId, qualityFilter
 * or countryId and runs loadChannels again. loadChannels rebuilds channels, countries and
 * countryNames in place and attaches fresh option and play listeners to the channel adapter.
 */
package net.hd.streamz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
 * Both spinners share this listener, so the one onItemSelected tells them apart by view id.
 */
public class Categories extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Shared with channelAdapter by reference, so loadChannels clears and refills this same list
     * instead of replacing it.
     */
    private List<MediaItem> channels = new ArrayList<>();
    /**
     * Shared with categoryAdapter, so a click position in the adapter is also an index into this
     * list.
     */
    private List<Category> categories = new ArrayList<>();
    private RecyclerView categoryList, channelList;
    private CategoryAdapter categoryAdapter;
    private ChannelAdapter channelAdapter;
    private TextView emptyView;
    /**
     * Set once from the intent; later category clicks change only categoryId and categoryTag.
     */
    private Category category;
    /**
     * Only cached categories whose "type" string equals this value are listed.
     */
    private String type;
    Activity activity = this;
    /**
     * The two lists run in parallel with an offset of one: countryNames holds "All (Country)" at
     * index 0, so countryNames.get(i + 1) names countries.get(i).
     */
    private List<Country> countries = new ArrayList<>();
    private List<String> countryNames = new ArrayList<>();
    /**
     * An empty string turns the quality filter off; otherwise it is searched for as a substring of
     * each channel's "tag".
     */
    private String qualityFilter = "";
    /**
     * countryId -1 means every country.
     */
    private int countryId = -1, categoryId = 0;
    /**
     * The two tags are appended to the analytics screen name; for a category titled "News" with no
     * country filter the name is "Categories~News~All".
     */
    private String categoryTag = "";
    private String countryTag = "~All";
    private ArrayAdapter<String> countryAdapter, qualityAdapter;
    /**
     * Created in onStart and unregistered in onStop, so it is registered only while the activity
     * is started.
     */
    private UpdateReceiver updateReceiver;

    private Tracker tracker;

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast refreshes the player view with a null second argument, as
            // onResume also does.
            Utils.updatePlayerView(activity, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInit.init();

        // The launching intent must carry a Category under "EXTRA_OBJC"; without it, category is
        // null and getId below throws.
        category = (Category) getIntent().getSerializableExtra("EXTRA_OBJC");
        // If this extra is missing, type is null and equals(null) is false for every entry, so the
        // category list stays empty.
        type = getIntent().getStringExtra("type");
        categoryId = category.getId();
        categoryTag = "~" + category.getTitle();
        // The theme is applied before setContentView, because a theme set after the views are
        // inflated does not restyle them.
        PrefsHelper.applyTheme(this);
        setContentView(R.layout.activity_cetegories);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same back handling as the system back button, then sets the fade
                // transition.
                onBackPressed();
                overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
            }
        });

        emptyView = findViewById(R.id.tv_msg);
        AdsManager mAdsManager = new AdsManager(this);
        mAdsManager.loadBanner((RelativeLayout) findViewById(R.id.meView));

        HDApp application = (HDApp) getApplication();
        // The tracker must be set before loadChannels, because loadChannels sends a screen view as
        // its first step.
        tracker = application.getTracker();

        categoryList = findViewById(R.id.category);
        channelList = findViewById(R.id.channel);
        // loadCategories must come first: it creates channelAdapter and attaches it to
        // channelList, and loadChannels fills that adapter. countryAdapter is still null here, so
        // the spinner step in loadChannels is skipped on this first pass.
        loadCategories();
        loadChannels();
        
        // Highlights the passed category by id and scrolls to the position stored in the Category
        // object.
        categoryAdapter.setSelectedId(category.getId());
        categoryList.scrollToPosition(category.getPosition());

        Spinner filterBy = findViewById(R.id.spinnerQ);
        filterBy.setOnItemSelectedListener(this);

        // The order of these entries fixes the positions 0 to 3 that onItemSelected maps to "",
        // "low", "mid" and "high".
        List<String> filterList = new ArrayList<>();
        filterList.add("All (Quality)");
        filterList.add("Low");
        filterList.add("Medium");
        filterList.add("High");

        qualityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, filterList);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The listener is attached before the adapter, so the spinner's initial selection can
        // reach onItemSelected and run loadChannels again with unchanged filters.
        filterBy.setAdapter(qualityAdapter);

        Spinner spinnerList = findViewById(R.id.spinnerC);
        spinnerList.setOnItemSelectedListener(this);
        // Wraps countryNames directly, so the clears and adds in loadChannels appear after
        // notifyDataSetChanged.
        countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryNames);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerList.setAdapter(countryAdapter);
    }

    /**
     * Lays the category strip out horizontally in portrait and vertically in landscape. It also
     * creates the channel adapter, then fills categories with the cached entries whose type
     * matches, numbering them from 0.
     */
    private void loadCategories() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            llm.setOrientation(LinearLayoutManager.VERTICAL);
        }

        categoryAdapter = new CategoryAdapter(this, categories);
        categoryList.setLayoutManager(llm);
        channelAdapter = new ChannelAdapter(this, channels);
        channelList.setAdapter(channelAdapter);
        categoryList.setHasFixedSize(true);
        categoryList.setAdapter(categoryAdapter);

        categories.clear();
        try {
            JSONArray jArray = PrefsHelper.getCachedData(this)
                    .getJSONArray("categories");
            // Starting at -1 and pre-incrementing gives the first match 0; for cached types [tv,
            // radio, tv] with type "tv", the two matches get 0 and 1.
            int sortId = -1;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_obj = jArray.getJSONObject(i);
                if (json_obj.getString("type").equals(type)) {
                    categories.add(new Category(++sortId,
                            json_obj.getInt("id"),
                            json_obj.getString("title"),
                            json_obj.optString("logo"),
                            json_obj.optString("color")
                    ));
                }
            }
            // This call sits inside the try block, so a malformed entry stops the loop and the
            // adapter is not told about the entries added before it.
            categoryAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A click updates categoryId and categoryTag and reloads the channels; qualityFilter and
        // countryId stay as they were.
        categoryAdapter.setOnItemClickListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(View v, Category obj, int position) {
                // The category is looked up by position in categories, not taken from the obj
                // argument.
                final Category ci = categories.get(position);
                if (ci != null) {
                    categoryAdapter.setSelectedId(ci.getId());
                    categoryId = ci.getId();
                    categoryTag = "~" + ci.getTitle();
                    loadChannels();
                    channelAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A cached channel passes when cat_id equals categoryId, status is "yes" and, with a quality
     * filter set, its tag contains qualityFilter. Its country is recorded before the country
     * check, so the country spinner lists every country that has channels under the current
     * category and quality. The channel itself is added only if countryId is -1 or equals its
     * cou_id.
     */
    private void loadChannels() {
        // The screen name is rebuilt on every load from the current category and country tags.
        tracker.setScreenName(("Categories" + categoryTag + countryTag));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        channelList.setHasFixedSize(true);
        // Scrolls back to the top and resets the layout animation, so the refilled list starts at
        // its first row and animates in again.
        channelList.scrollToPosition(0);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_layout_animation);
        channelList.setLayoutAnimation(controller);

        // All three lists are rebuilt together, and "All (Country)" goes back in first to keep the
        // offset of one between countryNames and countries.
        channels.clear();
        countries.clear();
        countryNames.clear();
        countryNames.add("All (Country)");
        try {
            JSONArray jArray = PrefsHelper.getCachedData(this)
                    .getJSONArray("channels");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_obj = jArray.getJSONObject(i);
                // "tag" is read for every entry, even when no quality filter is set, so an entry
                // without it throws and ends the loop for all entries after it.
                String tag = json_obj.getString("tag");
                // Both branches below follow the same steps; the second one also requires the
                // quality substring.
                if (qualityFilter.equals("")) {
                    if (json_obj.getInt("cat_id") == categoryId && json_obj.getString("status").equals("yes")) {
                        // This Country only carries an id and a title for the duplicate check and
                        // the spinner; its other fields are zero or empty.
                        Country country = new Country(0, json_obj.getInt("cou_id"), json_obj.getString("cou_title"), "", 0);
                        // Duplicates are detected by country id; the first title seen for an id is
                        // kept, and countries appear in the order they first occur.
                        if (!containsCountry(countries, country)) {
                            countries.add(country);
                            countryNames.add(json_obj.getString("cou_title"));
                        }
                        // The country filter runs only after the country has been recorded.
                        if (countryId == -1) {
                            channels.add(new MediaItem(
                                    json_obj.getInt("id"),
                                    json_obj.getInt("cat_id"),
                                    json_obj.getInt("cou_id"),
                                    json_obj.getString("title"),
                                    json_obj.getString("cat_title"),
                                    json_obj.getString("cou_title"),
                                    json_obj.getString("quality"),
                                    json_obj.getString("type"),
                                    json_obj.getString("status"),
                                    json_obj.getString("logo"),
                                    json_obj.getInt("views"),
                                    json_obj.optString("pl")
                            ));
                        } else {
                            if (json_obj.getInt("cou_id") == countryId) {
                                channels.add(new MediaItem(
                                        json_obj.getInt("id"),
                                        json_obj.getInt("cat_id"),
                                        json_obj.getInt("cou_id"),
                                        json_obj.getString("title"),
                                        json_obj.getString("cat_title"),
                                        json_obj.getString("cou_title"),
                                        json_obj.getString("quality"),
                                        json_obj.getString("type"),
                                        json_obj.getString("status"),
                                        json_obj.getString("logo"),
                                        json_obj.getInt("views"),
                                        json_obj.optString("pl")
                                ));
                            }
                        }
                    }
                } else {
                    // With qualityFilter "mid", a channel tagged "low,mid" passes and one tagged
                    // "high" does not. The match is case sensitive and works on substrings.
                    if (json_obj.getInt("cat_id") == categoryId && tag.contains(qualityFilter)
                            && json_obj.getString("status").equals("yes")) {
                        Country country = new Country(0, json_obj.getInt("cou_id"), json_obj.getString("cou_title"), "", 0);
                        if (!containsCountry(countries, country)) {
                            countries.add(country);
                            countryNames.add(json_obj.getString("cou_title"));
                        }
                        if (countryId == -1) {
                            channels.add(new MediaItem(
                                    json_obj.getInt("id"),
                                    json_obj.getInt("cat_id"),
                                    json_obj.getInt("cou_id"),
                                    json_obj.getString("title"),
                                    json_obj.getString("cat_title"),
                                    json_obj.getString("cou_title"),
                                    json_obj.getString("quality"),
                                    json_obj.getString("type"),
                                    json_obj.getString("status"),
                                    json_obj.getString("logo"),
                                    json_obj.getInt("views"),
                                    json_obj.optString("pl")
                            ));
                        } else {
                            if (json_obj.getInt("cou_id") == countryId) {
                                channels.add(new MediaItem(
                                        json_obj.getInt("id"),
                                        json_obj.getInt("cat_id"),
                                        json_obj.getInt("cou_id"),
                                        json_obj.getString("title"),
                                        json_obj.getString("cat_title"),
                                        json_obj.getString("cou_title"),
                                        json_obj.getString("quality"),
                                        json_obj.getString("type"),
                                        json_obj.getString("status"),
                                        json_obj.getString("logo"),
                                        json_obj.getInt("views"),
                                        json_obj.optString("pl")
                                ));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty message reflects the filtered result, also when a JSONException ended the
        // loop early.
        if (channels.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        channelAdapter.notifyDataSetChanged();
        // The spinner's adapter is built in onCreate after the first load. The spinner then shows
        // the chosen country at its new position, or "All" where it is gone, whose selection
        // reloads the list without the country filter.
        if (countryAdapter != null) {
            countryAdapter.notifyDataSetChanged();
            // This works out the spinner index of the current country: with countries [id 5, id 9]
            // and countryId 9, position becomes 2. For countryId -1, or an id no longer present,
            // it stays 0. The false argument turns off the selection animation.
            int position = 0;
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getId() == countryId) position = i + 1;
            }
            ((Spinner) findViewById(R.id.spinnerC)).setSelection(position, false);
        }

        // The option and play listeners are set again on every load.
        channelAdapter.setOptionsListener(new ChannelAdapter.ChannelOptionsListener() {
            @Override
            public void onItemOptions(View v, final MediaItem obj, int position) {
                if (obj != null) {
                    // The order of the items fixes the which values: 0 toggles the favourite and 1
                    // opens the report dialog.
                    CharSequence[] items = {FavouriteManager.getFavouriteLabel(Categories.this, obj), "Report"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Categories.this);
                    builder.setTitle(obj.getTitle()).setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    FavouriteManager.toggleFavourite(Categories.this, obj);
                                    tracker.send(new HitBuilders.EventBuilder().setCategory("Channel")
                                            .setLabel(obj.getTitle()).setAction("Favourite").build());
                                    // The rows are redrawn after the favourite toggle.
                                    channelAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    LayoutInflater inflater = LayoutInflater.from(Categories.this);
                                    View view = inflater.inflate(R.layout.input_dialog_box, null);
                                    ((TextView) view.findViewById(R.id.dialogTitle))
                                            .setText(String.format("Report to \"%s\"", obj.getTitle()));
                                    final TextView tv = view.findViewById(R.id.dialogTextSp);
                                    final Spinner spinner = view.findViewById(R.id.spinner);
                                    final ArrayList<String> spinnerList = new ArrayList<>();

                                    try {
                                        // getLinks must hold a JSON array of strings. If it does
                                        // not parse, the list stays empty; an element that is not
                                        // a string fails the cast below, which this catch does not
                                        // cover.
                                        JSONArray qualityArray = new JSONArray(obj.getLinks());
                                        for (int a = 0; a < qualityArray.length(); a++) {
                                            spinnerList.add((String) qualityArray.get(a));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The link picker is shown only when there is a choice; with a
                                    // single link, or none, the quality is set without it when
                                    // Send is pressed.
                                    if (spinnerList.size() > 1) {
                                        tv.setVisibility(View.VISIBLE);
                                        spinner.setVisibility(View.VISIBLE);
                                        String[] array = spinnerList.toArray(new String[spinnerList.size()]);
                                        spinner.setAdapter(new ArrayAdapter<>(Categories.this, android.R.layout.simple_spinner_dropdown_item, array));
                                    }

                                    AlertDialog.Builder d = new AlertDialog.Builder(Categories.this);
                                    d.setView(view);
                                    final EditText input = view.findViewById(R.id.InputDialog);
                                    d.setCancelable(false).setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The message is URL-encoded as UTF-8, so "no sound"
                                            // is sent as "no+sound".
                                            String message = input.getText().toString();
                                            String encodedQuery;
                                            try {
                                                encodedQuery = URLEncoder.encode(message, "utf-8");
                                                String quality;
                                                if (spinnerList.size() > 1) {
                                                    // The spinner adapter was built from spinnerList in
                                                    // the same order, so the selected index is also an
                                                    // index into spinnerList.
                                                    quality = spinnerList.get(spinner.getSelectedItemPosition());
                                                } else {
                                                    quality = spinnerList.isEmpty() ? "" : spinnerList.get(0);
                                                }

                                                // The report is tracked and sent only when this
                                                // connection check passes; otherwise only a toast is
                                                // shown.
                                                if (Utils.isConnectedWithoutVpn(Categories.this)) {
                                                    tracker.send(new HitBuilders.EventBuilder()
                                                            .setCategory("Channel")
                                                            .setLabel(obj.getTitle() + "(" + quality + ")")
                                                            .setAction("Report").build());
                                                    // This builds a form-style query string: the title,
                                                    // quality and message are URL-encoded, while the
                                                    // user id and the channel id are inserted as they
                                                    // are.
                                                    String params = ("user_id=" + PrefsHelper.getUserId(Categories.this)) +
                                                            "&ch_id=" + obj.getId() +
                                                            "&ch_title=" + URLEncoder.encode(obj.getTitle(), "utf-8") +
                                                            "&quality=" + URLEncoder.encode(quality, "utf-8") +
                                                            "&message=" + encodedQuery;
                                                    Utils.sendRequest(Categories.this, params);
                                                } else {
                                                    Toast.makeText(Categories.this, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    d.create().show();
                                    break;
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // The play listener plays a channel's links, asking the user to pick one first when there
        // is more than one.
        channelAdapter.setPlayListener(new ChannelAdapter.ChannelPlayListener() {
            @Override
            public void onItemPlay(View v, final MediaItem obj, int position) {
                if (obj != null) {
                    Utils.initDependencies(activity);
                    if (Utils.isConnectedWithoutVpn(activity)) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Channel").setLabel(obj.getTitle()).setAction("Play").build());

                        try {
                            // A links value that is not a JSON array reaches the catch below,
                            // which shows a no-streams toast.
                            final JSONArray jArray = new JSONArray(obj.getLinks());
                            // With several links, the index the user picks in the dialog is passed
                            // on as the link index.
                            if (jArray.length() > 1) {
                                final ArrayList<String> items = new ArrayList<>();
                                for (int i = 0; i < jArray.length(); i++) {
                                    items.add((String) jArray.get(i));
                                }

                                CharSequence[] itemsArray = items.toArray(new CharSequence[items.size()]);
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("Multiple Link Available");
                                builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Types "t" and "v" go to the player chooser and "r"
                                        // starts the radio service; any other type does nothing.
                                        switch (obj.getType()) {
                                            case "t":
                                            case "v":
                                                Utils.choosePlayer(activity, obj, which, 0);
                                                break;
                                            case "r":
                                                Utils.startRadioService(activity, obj, which);
                                                break;
                                        }
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                // A single link, or an empty array, plays with link index 0.
                                switch (obj.getType()) {
                                    case "t":
                                    case "v":
                                        Utils.choosePlayer(activity, obj, 0, 0);
                                        break;
                                    case "r":
                                        Utils.startRadioService(activity, obj, 0);
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, getResources().getString(R.string.no_streams_available_download), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Compares ids with a linear scan and returns false for an empty list. Because loadChannels
     * calls it once per matching channel, the cost grows with channels times distinct countries.
     */
    static boolean containsCountry(List<Country> list, Country country) {
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == country.getId()) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These checks and the player view refresh run every time the activity returns to the
        // foreground, not only on creation.
        AppDialogs.checkForUpdate(this);
        AppDialogs.showMessageDialog(this);
        Utils.updatePlayerView(this, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on each start and matched by the unregister in onStop, so the
        // register and unregister calls stay paired.
        updateReceiver = new UpdateReceiver();
        IntentFilter i = new IntentFilter();
        i.addAction(My2.broadcastAction);
        registerReceiver(updateReceiver, i);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.exit:
                // The exit choice is delegated to a confirmation dialog rather than closing the
                // activity here.
                AppDialogs.confirmExit(this);
                break;

            case R.id.search:
                // Search opens MainS on top of this activity, without finishing it.
                startActivity(new Intent(this, MainS.class));
                break;
        }
        // The super call still runs after handling, for the up button and for items not handled
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        switch (spinner.getId()) {
            case R.id.spinnerC:
                // Position 0 is the "All (Country)" entry, so it clears the country filter.
                if (position == 0) {
                    countryId = -1;
                    countryTag = "~All";
                } else if (position > 0) {
                    // position - 1 is a valid index into countries because countryNames holds the
                    // same countries, offset by the leading "All" entry.
                    countryId = countries.get(position - 1).getId();
                    countryTag = "~" + countries.get(position - 1).getTitle();
                }
                loadChannels();
                break;

            case R.id.spinnerQ:
                // The lowercase strings are matched against the tags without changing case.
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
                // Changing the quality can change which countries are available; loadChannels then
                // rebuilds the country spinner and resets it to "All" when the chosen country
                // drops out.
                loadChannels();
                break;
        }
    }

    /**
     * Both spinners always hold at least one entry, so nothing needs to happen here.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onBackPressed() {
        // The fade transition is set after super.onBackPressed so that it applies to the activity
        // that is closing.
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }
}
