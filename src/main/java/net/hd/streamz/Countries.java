/*
 * Shows the channels of one country from cached JSON, with a strip of countries on top and
 * category and quality spinners that narrow the list. onCreate reads the chosen country and
 * channel type from the intent, builds both lists through loadCountries and then loadChannels, and
 * sets up the spinners. Each country tap or spinner change updates the shared filter fields
 * (countryId, categoryId, qualityFilter) and calls loadChannels again, which rebuilds channelItems
 * and the category choices and re-attaches the play and options listeners. Tapping a channel plays
 * it or asks which link to use, and its options dialog toggles a favourite or sends a report.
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

public class Countries extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private RecyclerView channelView, countryView;
    private ChannelAdapter channelAdapter;
    private CountryAdapter countryAdapter;
    /**
     * Backing list of channelAdapter; loadChannels clears and refills this same list object
     * instead of replacing it, then notifies the adapter.
     */
    private List<MediaItem> channelItems = new ArrayList<>();
    private List<Country> countryItems = new ArrayList<>();
    /**
     * categoryItems and categoryNames are filled in step, but categoryNames has an extra "All
     * (Category)" entry at index 0, so spinner position p maps to categoryItems.get(p - 1).
     */
    private List<Category> categoryItems = new ArrayList<>();
    private List<String> categoryNames = new ArrayList<>();
    private ArrayAdapter<String> categorySpinnerAdapter, qualitySpinnerAdapter;
    private ChannelRefreshReceiver refreshReceiver;
    private Tracker tracker;
    private TextView messageView;
    /**
     * Kept for the anonymous listeners below, where this would mean the listener object rather
     * than the activity.
     */
    Activity activity = this;
    /**
     * Empty means no quality filter; otherwise a substring looked for in each channel's "tag"
     * field, set from the quality spinner.
     */
    private String qualityFilter = "";
    /**
     * categoryId of -1 means every category. countryId starts from the intent's country and
     * changes on each country tap.
     */
    private int categoryId = -1, countryId = 0;
    /**
     * Both labels carry a leading ~ and are joined into the tracker's screen name: a country
     * titled X with no category chosen gives "Countries~X~All".
     */
    private String channelType, categoryLabel = "~All", countryLabel = "";
    private ContentModel countrySelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInit.init();
        countrySelection = (ContentModel) getIntent().getSerializableExtra("EXTRA_OBJC");
        countryId = countrySelection.getId();
        countryLabel = "~" + countrySelection.getTitle();
        // Compared with equals against each channel's "type"; if the extra is absent this is null,
        // no type equals it, and the channel list stays empty.
        this.channelType = getIntent().getStringExtra("type");
        //get tracker instance
        HDApp application = (HDApp) getApplication();
        this.tracker = application.getTracker();
        //set theme
        PrefsHelper.applyTheme(this);
        setContentView(R.layout.activity_cetegories);
        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
            }
        });
        //Adds a banner
        AdsManager adsManager = new AdsManager(this);
        adsManager.loadBanner((RelativeLayout) findViewById(R.id.meView));

        this.countryView = findViewById(R.id.category);
        this.channelView = findViewById(R.id.channel);
        this.messageView = findViewById(R.id.tv_msg);
        // loadCountries must run first because it creates channelAdapter and countryAdapter,
        // which loadChannels and selectItem then use.
        loadCountries();
        loadChannels();
        // Highlights the starting country by its id; the strip is already filled by loadCountries
        // at this point.
        countryAdapter.selectItem(countryId);

        Spinner qualitySpinner = findViewById(R.id.spinnerQ);
        qualitySpinner.setOnItemSelectedListener(this);
        // Positions 0 to 3 of this list map in onItemSelected to the filters "", "low", "mid" and
        // "high".
        List<String> qualityList = new ArrayList<>();
        qualityList.add("All (Quality)");
        qualityList.add("Low");
        qualityList.add("Medium");
        qualityList.add("High");
        this.qualitySpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, qualityList);
        this.qualitySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualitySpinner.setAdapter(qualitySpinnerAdapter);

        Spinner categorySpinner = findViewById(R.id.spinnerC);
        categorySpinner.setOnItemSelectedListener(this);
        // Built on categoryNames itself, which the first loadChannels has already filled, so later
        // refills show once the adapter is notified.
        this.categorySpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.categoryNames);
        this.categorySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categorySpinnerAdapter);
    }

    /**
     * Sets up both recycler views, fills countryItems from the cached "country" array and wires
     * country taps. The country strip scrolls horizontally in portrait and vertically in any other
     * orientation.
     */
    @SuppressWarnings("ConstantConditions")
    private void loadCountries() {
        LinearLayoutManager lln = new LinearLayoutManager(this);

        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            lln.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            lln.setOrientation(LinearLayoutManager.VERTICAL);
        }

        countryAdapter = new CountryAdapter(this, this.countryItems);
        this.countryView.setLayoutManager(lln);
        channelAdapter = new ChannelAdapter(this, channelItems);
        this.channelView.setAdapter(channelAdapter);

        countryView.setHasFixedSize(true);
        countryView.setAdapter(countryAdapter);

        this.countryItems.clear();
        try {
            // A missing "country" key throws JSONException and leaves the strip empty.
            JSONArray jsonArray = PrefsHelper.getCachedData(this).getJSONArray("country");
            int position = -1;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Scrolls to the entry whose id is the starting country; if several entries match,
                // each one scrolls again and the last one wins.
                if (obj.getInt("id") == countryId) {
                    countryView.scrollToPosition(i);
                }
                // ++position starts at 0, so each Country's first value equals its index i.
                // optString gives "" for a missing "logo", while a missing "id" or "title" throws
                // and ends the loop with the earlier entries kept.
                this.countryItems.add(new Country(++position, obj.getInt("id"), obj.getString("title"), obj.optString("logo"), CountryAdapter.initialState));
            }
            this.countryAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A tap moves the highlight, sets countryId and countryLabel, and rebuilds the channels;
        // the current category and quality filters stay in force for the new country.
        countryAdapter.setOnItemClickListener((view, holder, position) -> {
            Country obj = countryItems.get(position);
            if (obj != null) {
                countryAdapter.selectItem(obj.getId());
                countryId = obj.getId();
                countryLabel = "~" + obj.getTitle();
                loadChannels();
                channelAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds channelItems, categoryItems and categoryNames from the cached "channels" array. An
     * entry is listed only if its "cou_id" equals countryId, its "type" equals channelType, its
     * "status" is "yes", its "tag" contains qualityFilter when one is set, and its "cat_id" equals
     * categoryId unless that is -1.
     */
    private void loadChannels() {
        // Each rebuild counts as a screen view, so choosing the category News for country X sends
        // "Countries~X~News".
        tracker.setScreenName("Countries" + countryLabel + categoryLabel);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        channelView.setHasFixedSize(true);
        channelView.scrollToPosition(0);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_layout_animation);
        channelView.setLayoutAnimation(controller);
        this.channelItems.clear();
        this.categoryItems.clear();
        // Emptied together with the other two lists; the "All (Category)" entry added next sits at
        // index 0, which the position - 1 mapping in onItemSelected relies on.
        this.categoryNames.clear();
        this.categoryNames.add("All (Category)");
        try {
            JSONArray jsonArray = PrefsHelper.getCachedData(this).getJSONArray("channels");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Read for every entry even when no quality filter is set, so an entry without
                // "tag" throws and ends the loop.
                String tags = obj.getString("tag");
                // The two branches differ only in the tag test. The test is a substring match, so
                // "high" also matches a tag such as "highres".
                if (qualityFilter.equals("")) {
                    if (obj.getInt("cou_id") == countryId && obj.getString("type").equals(channelType)) {
                        if (obj.getString("status").equals("yes")) {
                            //sub categories
                            Category category = new Category(0, obj.getInt("cat_id"), obj.getString("cat_title"), "", "");
                            // Duplicates are found by cat_id only: the first title seen for an id
                            // is kept, in the order the channels appear.
                            if (!containsCategory(this.categoryItems, category)) {
                                this.categoryItems.add(category);
                                this.categoryNames.add(obj.getString("cat_title"));
                            }
                            if (this.categoryId == -1) {
                                this.channelItems.add(new MediaItem(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"), obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"), obj.getString("quality"), obj.getString("type"), obj.getString("status"), obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            } else
                            if (obj.getInt("cat_id") == this.categoryId) {
                                this.channelItems.add(new MediaItem(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"), obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"), obj.getString("quality"), obj.getString("type"), obj.getString("status"), obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            }
                        }
                    }
                } else {
                    if (obj.getInt("cou_id") == countryId && obj.getString("type").equals(channelType) && tags.contains(this.qualityFilter)) {
                        if (obj.getString("status").equals("yes")) {
                            //sub categories
                            Category category = new Category(0, obj.getInt("cat_id"), obj.getString("cat_title"), "", "");
                            if (!containsCategory(this.categoryItems, category)) {
                                this.categoryItems.add(category);
                                this.categoryNames.add(obj.getString("cat_title"));
                            }
                            if (this.categoryId == -1) {
                                this.channelItems.add(new MediaItem(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"), obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"), obj.getString("quality"), obj.getString("type"), obj.getString("status"), obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            } else
                            if (obj.getInt("cat_id") == this.categoryId) {
                                this.channelItems.add(new MediaItem(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"), obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"), obj.getString("quality"), obj.getString("type"), obj.getString("status"), obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A missing key in any entry stops the loop here. Items already added stay, and the
            // message and lists below show them.
            e.printStackTrace();
        }
        // The empty-list message shows when nothing passed the filters, including when the loop
        // stopped on bad data before any match.
        if (this.channelItems.size() == 0) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        this.channelAdapter.notifyDataSetChanged();
        // The spinner's adapter is built in onCreate after the first load. The spinner then shows
        // the chosen category at its new position, or "All" where it is gone, whose selection
        // reloads the list without the category filter.
        if (this.categorySpinnerAdapter != null) {
            this.categorySpinnerAdapter.notifyDataSetChanged();
            // Position is the category's index + 1 because of the leading "All" entry, and stays 0
            // when categoryId is -1 or no longer listed. With category ids [5, 9] and categoryId 9
            // it becomes 2.
            int position = 0;
            for (int i = 0; i < this.categoryItems.size(); i++) {
                if (this.categoryItems.get(i).getId() == this.categoryId) position = i + 1;
            }
            ((Spinner) findViewById(R.id.spinnerC)).setSelection(position, false);
        }

        // Options dialog for a channel: entry 0 toggles the favourite, whose label comes from
        // FavouriteManager for this item, and entry 1 opens the report form.
        channelAdapter.setOptionsListener((view, item, position) -> {
            if (item == null) return;
            CharSequence[] options = {FavouriteManager.getFavouriteLabel(this.activity, item), "Report"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(item.getTitle())
                    .setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    FavouriteManager.toggleFavourite(activity, item);
                                    tracker.send(new HitBuilders.EventBuilder().setCategory("Channel").setLabel(item.getTitle()).setAction("Favourite").build());
                                    // Redraws the list so the changed favourite state shows.
                                    channelAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    LayoutInflater inflater = LayoutInflater.from(activity);
                                    final View dialogView = inflater.inflate(R.layout.input_dialog_box, null);
                                    ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(String.format("Report to \"%s\"", item.getTitle()));
                                    final TextView dialogText = dialogView.findViewById(R.id.dialogTextSp);
                                    Spinner spinner = dialogView.findViewById(R.id.spinner);
                                    final ArrayList<String> options = new ArrayList<>();
                                    try {
                                        // The channel's links come as a JSON array string; if
                                        // parsing fails, options keeps only the links read before
                                        // the failure, possibly none.
                                        JSONArray jsonArray = new JSONArray(item.getLinks());
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            options.add((String) jsonArray.get(i));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The link picker shows only with two or more links; with one
                                    // link that link is reported, and with none the quality is
                                    // sent as "".
                                    if (options.size() > 1) {
                                        dialogText.setVisibility(View.VISIBLE);
                                        spinner.setVisibility(View.VISIBLE);
                                        String[] arr = new String[options.size()];
                                        arr = options.toArray(arr);
                                        spinner.setAdapter(new ArrayAdapter<>(activity,
                                                android.R.layout.simple_spinner_dropdown_item, arr));
                                    }
                                    AlertDialog.Builder inputDialog = new AlertDialog.Builder(activity);
                                    inputDialog.setView(dialogView);
                                    final EditText input = dialogView.findViewById(R.id.InputDialog);
                                    // Not cancelable, so the form closes only through Send or
                                    // Cancel.
                                    inputDialog.setCancelable(false)
                                        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                String inputtedMsg = input.getText().toString();
                                                try {
                                                    // The message and title are URL-encoded because they
                                                    // go into a form-style parameter string; user_id and
                                                    // ch_id are added as they are.
                                                    inputtedMsg = URLEncoder.encode(inputtedMsg, "utf-8");
                                                    String selQualityType;
                                                    if (options.size() > 1) {
                                                        // The picker was built from options in the same
                                                        // order, so its selected position indexes options
                                                        // directly.
                                                        selQualityType = options.get(spinner.getSelectedItemPosition());
                                                    } else {
                                                        selQualityType = options.isEmpty() ? "" : options.get(0);
                                                    }
                                                    // The report is tracked and sent only when this
                                                    // check passes; otherwise a no-connection toast
                                                    // shows and the typed text is not sent.
                                                    if (Utils.isConnectedWithoutVpn(activity)) {
                                                        tracker.send(new HitBuilders.EventBuilder().setCategory("Channel").setLabel(item.getTitle()+"("+selQualityType+")").setAction("Report").build());
                                                        // For channel 12 titled "A B" with link "x" and
                                                        // message "hi there", this gives
                                                        // user_id=…&ch_id=12&ch_title=A+B&quality=x&message=hi+there,
                                                        // since URLEncoder turns spaces into +.
                                                        String params = "user_id=" + PrefsHelper.getUserId(activity) + "&ch_id=" + item.getId() +
                                                                "&ch_title=" + URLEncoder.encode(item.getTitle(), "utf-8") +
                                                                "&quality=" + URLEncoder.encode(selQualityType, "utf-8") +
                                                                "&message=" + inputtedMsg;
                                                        Utils.sendRequest(activity, params);
                                                    } else {
                                                        Toast.makeText(activity, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                    AlertDialog alertDialog = inputDialog.create();
                                    alertDialog.show();
                                    break;
                                default:
                            }
                        }
                    });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.create().show();
        });

        // Plays a channel only when isConnectedWithoutVpn passes. With more than one link it asks
        // which to use and passes that link's index; otherwise it uses index 0. Type "r" goes to
        // the radio service, "t" and "v" go to the player chooser, and any other type does
        // nothing.
        channelAdapter.setPlayListener(new ChannelAdapter.ChannelPlayListener() {
            @Override
            public void onItemPlay(View view, MediaItem item, int position) {
                if (item == null) return;
                Utils.initDependencies(activity);
                if (!Utils.isConnectedWithoutVpn(activity)) {
                    Toast.makeText(activity, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                    return;
                }
                tracker.send(new HitBuilders.EventBuilder().setCategory("Channel").setLabel(item.getTitle()).setAction("Play").build());
                try {
                    // Links that are not a valid JSON array end in the catch below with the
                    // no-streams toast.
                    JSONArray jsonArray = new JSONArray(item.getLinks());
                    if (jsonArray.length() > 1) {
                        List<String> strList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            strList.add((String) jsonArray.get(i));
                        }
                        String[] arr = new String[strList.size()];
                        arr = strList.toArray(arr);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Multiple Link Available");
                        builder.setItems(arr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped entry in arr, which matches its
                                // index in the JSON array.
                                switch (item.getType()) {
                                    case "r":
                                        Utils.startRadioService(activity, item, which);
                                        break;
                                    case "t":
                                    case "v":
                                        Utils.choosePlayer(activity, item, which, 0);
                                        break;
                                    default:
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        builder.create().show();
                    } else {
                        switch (item.getType()) {
                            case "r":
                                Utils.startRadioService(activity, item, 0);
                                break;
                            case "t":
                            case "v":
                                Utils.choosePlayer(activity, item, 0, 0);
                                break;
                            default:
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, getResources().getString(R.string.no_streams_available_download), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Linear scan that compares ids only, so two categories with the same id and different titles
     * count as the same; an empty list gives false.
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
        // Runs on each return to the screen, so the update check, the message dialog and the
        // player view refresh repeat every time.
        AppDialogs.checkForUpdate(this);
        AppDialogs.showMessageDialog(this);
        Utils.updatePlayerView(activity, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on each start and unregistered in onStop, so broadcasts refresh
        // the player view only while the activity is started.
        refreshReceiver = new ChannelRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(My2.broadcastAction);
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Refreshes the player view for each broadcast of the action registered in onStart.
     */
    private class ChannelRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.updatePlayerView(activity, null);
        }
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
            case R.id.search:
                startActivity(new Intent(this, MainS.class));
                break;
            case R.id.exit:
                AppDialogs.confirmExit(this);
                break;
            default:
        }
        // Both handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Serves both spinners: the category spinner sets categoryId and categoryLabel, the
        // quality spinner sets qualityFilter, and either one then rebuilds the channels with the
        // new filter.
        Spinner spinnerObj = (Spinner) parent;
        if (spinnerObj.getId() == R.id.spinnerC) {
            if (position == 0) {
                this.categoryId = -1;
                this.categoryLabel = "~All";
            } else
            if (position > 0) {
                // Position 3 maps to categoryItems index 2, because categoryNames has "All
                // (Category)" in front.
                this.categoryId = this.categoryItems.get(position-1).getId();
                this.categoryLabel = "~"+this.categoryItems.get(position-1).getTitle();
            }
            loadChannels();
        } else
        if (spinnerObj.getId() == R.id.spinnerQ) {
            // Positions follow qualityList from onCreate; each value is the substring looked for
            // in a channel's tag.
            switch (position) {
                case 0:
                    this.qualityFilter = "";
                    break;
                case 1:
                    this.qualityFilter = "low";
                    break;
                case 2:
                    this.qualityFilter = "mid";
                    break;
                case 3:
                    this.qualityFilter = "high";
                    break;
                default:
            }
            loadChannels();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }
}
