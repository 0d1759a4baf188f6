/*
 * Runs the app's home screen: a navigation drawer, a toolbar and four tabs (live TV, radio,
 * on-demand video, favourites) built from JSON that PrefsHelper stores. On creation it either
 * calls refresh, or builds the tabs at once from the stored data. refresh fetches Firebase Remote
 * Config and then calls fetchData, which downloads the server feed through the app's Volley queue
 * and saves it. Both Volley callbacks end in setupTabs, so the pager is built even when a download
 * fails. The TV, radio and VOD fragments each turn the stored JSON into ContentModel sections
 * filtered by a one-letter type ("t", "r", "v") for SectionAdapter, while the favourites fragment
 * lists FavouriteManager items and handles play and report actions. currentTab, kept current by a
 * tab listener, lets a refresh rebuild the pager on the tab the user was viewing.
 */
package net.hd.streamz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main
		extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener
{

	/**
	 * Set to this in the constructor so the anonymous listeners and lambdas below can reach the
	 * activity without a qualified this.
	 */
	private Activity							 activity;
	private ImageView							 hdImageView;
	private ViewPager							 viewPager;
	private TabLayout							 tabLayout;
	private SectionsPagerAdapter				 pagerAdapter;
	/**
	 * Time in ms of the last back press that showed the exit toast; starting at 0 means the first
	 * press on tab 0 always shows the toast.
	 */
	private long								 lastBackPressTime		= 0;
	private Toast								 toast;
	/**
	 * Mirrors the selected tab position; onBackPressed reads it, and fetchData passes it to
	 * setupTabs so a rebuild keeps the user's tab.
	 */
	private int									 currentTab				= 0;
	/**
	 * Its length is the page count, through SectionsPagerAdapter.getCount, and the loop bound in
	 * setupTabs, so tabTitles and the getItem switch must cover the same four positions in the
	 * same order.
	 */
	private int[]								 tabIcons					= {R.drawable.ic_tab_live_tv, R.drawable.ic_tab_radio, R.drawable.ic_tab_video_library, R.drawable.ic_tab_favorite};
	private CharSequence[]						 tabTitles				= {"LIVE TV", "LIVE RADIO", "Video on Demand", "Favourites Items"};
	private ProgressDialog						 progressDialog;
	private Tracker								 tracker;
	private FirebaseRemoteConfig				 remoteConfig;
	private RefreshReceiver						 refreshReceiver;

	public Main() {
		activity = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the views inflated
		// below use it.
		PrefsHelper.applyTheme(this);
		super.onCreate(savedInstanceState);

		// Get remoteConfig
		remoteConfig = FirebaseRemoteConfig.getInstance();
		// These defaults are the values in use until a fetched config is activated in refresh.
		remoteConfig.setDefaults(R.xml.config);

		// Obtain the shared Tracker instance.
		HDApp application = (HDApp) getApplication();
		tracker = application.getTracker();
		tracker.setScreenName("Main");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Touch-outside and back cannot dismiss the dialog, so it stays up until one of the Volley
		// callbacks in fetchData dismisses it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Refreshing...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);

		AppInit.init();
		setContentView(R.layout.activity_main);

		Toolbar mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.teal)));
		navigationView.setNavigationItemSelectedListener(this);

		hdImageView = findViewById(R.id.hdIv);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		hdImageView.setAnimation(fadeInAnimation);

		viewPager = findViewById(R.id.viewPager);
		tabLayout = findViewById(R.id.tabLayout);

		// Created once here and reattached on every setupTabs call rather than rebuilt.
		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), tabIcons);

		Utils.checkStoragePermission(this);

		RelativeLayout adLayout = findViewById(R.id.meView);
		new AdsManager(this)
				.loadBanner(adLayout);

		AppDialogs.showUninstallDialog(this);
		Utils.initDependencies(this);

		// When the check returns true, the tabs are not built here; they appear only after
		// fetchData's success or error callback calls setupTabs. Otherwise the tabs are built at
		// once from the stored data, opening on tab 0.
		if (PrefsHelper.isCacheStale(this)) {
			refresh();
		} else {
			setupTabs(0);
			AdsManager.showRewardedAd(Main.this);
		}

		// Added after the first setupTabs, so the initial select does not reach it; currentTab
		// keeps its starting 0, which matches that selection.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				currentTab = tab.getPosition();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	private void refresh() {
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Refresh")
				.build());
		progressDialog.show();
		// An expiration of 0 seconds makes the fetch go to the server instead of reusing a cached
		// config. Passing this scopes the listener to the activity. fetchData runs whether or not
		// the fetch succeeds; only the activation is skipped on failure.
		remoteConfig.fetch(0).addOnCompleteListener(this, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Main")
							.setLabel("Config")
							.setAction("Fetched")
							.build());
					remoteConfig.activateFetched();
				}
				fetchData();
			}
		});
	}

	/**
	 * setupWithViewPager recreates the tabs from the adapter, and getPageTitle returns null, so
	 * icons and titles must be set again after it on every call. For example, setupTabs(2) selects
	 * the "Video on Demand" tab.
	 */
	private void setupTabs(int currentItem) {
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		for (int i = 0; i < tabIcons.length; i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setIcon(tabIcons[i]);
			tab.setText(tabTitles[i]);
		}
		// With four pages, a limit of 4 keeps every page alive, so switching tabs does not destroy
		// and rebuild their views.
		viewPager.setOffscreenPageLimit(4);
		tabLayout.getTabAt(currentItem).select();
	}

	private void fetchData() {
		// When called from refresh the dialog is already showing, so this check avoids a second
		// show call.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		// Get tracker.
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Main")
				.setLabel(Utils.buildServerUrl(1))
				.setAction("Refresh")
				.build());

		StringRequest stringRequest = new StringRequest(Request.Method.GET, Utils.buildServerUrl(1), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Save response
				PrefsHelper.saveCache(Main.this, response);
				progressDialog.dismiss();
				setupTabs(currentTab);
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Main")
						.setLabel("Done")
						.setAction("Refresh")
						.build());
			}
		}, error -> {
			// On failure the tabs are still built, from whatever data was stored earlier.
			ToastHelper.show(activity, "Refreshing error.");
			progressDialog.dismiss();
			setupTabs(currentTab);
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Main")
					.setLabel("Error")
					.setAction("Refresh")
					.build());
		});

		RequestQueue requestQueue = ((HDApp) activity.getApplication()).getRequestQueue();
		// Volley's own cache is bypassed, so the response always comes from the network, while the
		// saved copy lives in PrefsHelper.
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);

	}

	@Override
	public void onResume() {
		super.onResume();
		AppDialogs.checkForUpdate(this);
		AppDialogs.showMessageDialog(this);
		Utils.updatePlayerView(activity, null);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is cleared before recreating; otherwise the new instance would see it in its
		// own onResume and recreate again without end. Posting to the main looper delays recreate
		// until after onResume returns.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("theme_change", false)) {
			preferences.edit().putBoolean("theme_change", false).apply();
			new Handler(Looper.getMainLooper()).post(this::recreate);
		}
	}

	@Override
	public void onBackPressed() {
		// On any tab other than 0, back jumps to tab 0 instead of leaving.
		if (currentTab != 0) {
			tabLayout.getTabAt(0).select();
		} else {
			// Two presses within 4000 ms close the activity. Example: a press at 10,000 ms shows
			// the toast and stores 10,000; a press at 12,000 ms finds 10,000 < 8,000 false and
			// exits; a press at 15,000 ms would instead find 10,000 < 11,000 true and show the
			// toast again.
			if (this.lastBackPressTime < System.currentTimeMillis() - 4000) {
				toast = Toast.makeText(this, "Press back again to close this app", Toast.LENGTH_LONG);
				toast.show();
				this.lastBackPressTime = System.currentTimeMillis();
			} else {
				if (toast != null) {
					toast.cancel();
				}
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new receiver is registered on each start and unregistered in onStop, so it only gets
		// broadcasts while the activity is visible.
		refreshReceiver = new RefreshReceiver();
		IntentFilter refreshIntentFilter = new IntentFilter();
		refreshIntentFilter.addAction(My2.broadcastAction);
		registerReceiver(refreshReceiver, refreshIntentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		MenuItem refreshItem = menu.findItem(R.id.refresh);
		// The refresh item is forced visible whatever the menu resource declares.
		refreshItem.setVisible(true);

		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.search:
				Intent intent = new Intent(this, MainS.class);
				startActivity(intent);
				break;
			case R.id.refresh:
				refresh();
				break;
			case R.id.exit:
				AppDialogs.confirmExit(this);
				break;
		}
		// Handled items still fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override public boolean onNavigationItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.nav_report:
				AppDialogs.showReportHelp(this);
				break;
			case R.id.nav_stream:
				AppDialogs.showStreamInput(this);
				break;
			case R.id.nav_fbPage:
				SupportContact.openFacebookPage(this);
				break;
			case R.id.nav_fbGroup:
				SupportContact.openFacebookGroup(this);
				break;
			case R.id.nav_support:
				SupportContact.contactSupport(this);
				break;
			case R.id.nav_share:
				SupportContact.shareApp(this);
				break;
			case R.id.nav_copyright:
				AppDialogs.showCopyright(this);
				break;
			case R.id.nav_web:
				SupportContact.openWebsite(this);
				break;
			case R.id.nav_setting:
				Intent intent = new Intent(this, Settings.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				break;
			case R.id.nav_record:
				Intent recordIntent = new Intent(this, MainRC.class);
				startActivity(recordIntent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				break;
		}

		// The drawer closes after every selection, including ids not handled above.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		// Returning false keeps NavigationView from showing the item as selected.
		return false;
	}

	/**
	 * Maps pager positions 0 to 3 to the TV, radio, VOD and favourites fragments; the page count
	 * comes from the icons array passed in.
	 */
	class SectionsPagerAdapter
			extends FragmentPagerAdapter
	{

		private int[] icons;

		SectionsPagerAdapter(FragmentManager fm, int[] icons) {
			super(fm);
			this.icons = icons;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0: {
					return new TvFragment();
				}
				case 1: {
					return new RadioFragment();
				}
				case 2: {
					return new VodFragment();
				}
				case 3: {
					return new FavoritesFragment();
				}
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return icons.length;
		}

		/**
		 * Tab text is set from tabTitles in setupTabs instead of coming from here.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

	/**
	 * Public, static and with a public empty constructor, so the framework can recreate it; its
	 * list is rebuilt from stored JSON each time its view is created.
	 */
	public static class TvFragment
			extends Fragment
	{

		private RecyclerView							recyclerView;
		private TextView							emptyView;
		private ArrayList<ContentModel> sections = new ArrayList<>();

		public TvFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_main, container, false);

			recyclerView = view.findViewById(R.id.recycler_view);
			emptyView = view.findViewById(R.id.text_view);
			emptyView.setText(R.string.no_tv);

			loadTvItems();
			return view;
		}

		/**
		 * Builds sections in a fixed order: news banner, featured items, category explorer, then
		 * one section per country. Each block has its own try, so a JSONException drops only that
		 * block and the sections already added stay.
		 */
		private void loadTvItems() {
			sections.clear();

			try {
				// Reads news.t; the banner is added only when its "enable" value is the string
				// "1", and a missing key skips it through the catch.
				JSONObject news = PrefsHelper.getCachedData(getActivity()).getJSONObject("news").getJSONObject("t");
				ContentModel section = new ContentModel();
				if (news.getString("enable").equals("1")) {
					section.setViewType(SectionAdapter.TYPE_NEWS);
					section.setTitle(news.getString("message"));

					sections.add(section);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Featured entries are kept only when status is "yes" and type is "t"; the section is
			// added only if at least one entry matches.
			try {
				ContentModel section = new ContentModel();
				section.setViewType(SectionAdapter.TYPE_CATEGORY);
				ArrayList<MediaItem> singleItems = new ArrayList<>();
				JSONArray features = PrefsHelper.getCachedData(getActivity()).getJSONArray("features");
				for (int i = 0; i < features.length(); i++) {
					JSONObject object = features.getJSONObject(i);
					if (object.getString("status").equals("yes") && object.getString("type").equals("t")) {
						// Featured entries carry no category or country, so those ids are 0 and
						// their titles are empty; optString gives "" when "pl" is missing instead
						// of throwing.
						MediaItem item = new MediaItem(object.getInt("id"), 0, 0, object.getString("title"), "", "", object.getString("quality"), object.getString("type"), object.getString("status"), object.getString("logo"), object.getInt("views"), object.optString("pl"));
						singleItems.add(item);
					}
				}
				if (singleItems.size() != 0) {
					section.setItems(singleItems);
					sections.add(section);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				ContentModel section = new ContentModel();
				section.setTitle("Explore Categories");
				section.setViewType(SectionAdapter.TYPE_EXPLORE);
				ArrayList<Category> categories = new ArrayList<>();
				JSONArray categoryArray = PrefsHelper.getCachedData(getActivity()).getJSONArray("categories");
				// Categories get their own index, counting only the matches, starting at 0 through
				// the pre-increment. Example: entries typed t, r, t give the two TV categories
				// indices 0 and 1.
				int categoryId = -1;
				for (int i = 0; i < categoryArray.length(); i++) {
					JSONObject object = categoryArray.getJSONObject(i);
					if (object.getString("type").equals("t")) {
						// optString lets categories lacking a logo or color still be added, as "".
						categories.add(new Category(++categoryId, object.getInt("id"), object.getString("title"), object.optString("logo"), object.optString("color")));
					}
				}
				if (categories.size() != 0) {
					section.setCategories(categories);
					sections.add(section);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// A JSONException in a country's own fields stops the loop, so later countries are
				// dropped while earlier ones stay.
				JSONArray country = PrefsHelper.getCachedData(getActivity()).getJSONArray("country");
				for (int i = 0; i < country.length(); i++) {
					JSONObject object = country.getJSONObject(i);
					ContentModel section = new ContentModel();
					section.setTitle(object.getString("title"));
					section.setId(object.getInt("id"));
					section.setViewType(SectionAdapter.TYPE_COUNTRY);

					ArrayList<MediaItem> items = new ArrayList<>();
					// This inner try keeps a bad channel from dropping the whole country: the
					// channels gathered before it still form the section.
					try {
						// The channel array is fetched and scanned once for every country, so the
						// work grows with countries times channels.
						JSONArray channels = PrefsHelper.getCachedData(getActivity()).getJSONArray("channels");
						// The count starts at 1 and the check runs before each channel, so at most
						// 12 channels are taken per country: after the 12th match it becomes 13
						// and the next pass breaks.
						int channelCount = 1;
						for (int j = 0; j < channels.length(); j++) {
							JSONObject channel = channels.getJSONObject(j);
							if (channelCount > 12) {
								// If channel is too many break
								break;
							}
							// A channel joins a country only when its cou_id equals the country id
							// and it is an active "t" item.
							if (channel.getInt("cou_id") == object.getInt("id")) {
								if (channel.getString("status").equals("yes") && channel.getString("type").equals("t")) {
									MediaItem item = new MediaItem(channel.getInt("id"), channel.getInt("cat_id"), channel.getInt("cou_id"), channel.getString("title"), channel.getString("cat_title"), channel.getString("cou_title"), channel.getString("quality"), channel.getString("type"), channel.getString("status"), channel.getString("logo"), channel.getInt("views"), channel.optString("pl"));
									items.add(item);
									channelCount++;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (items.size() != 0) {
						section.setItems(items);
						sections.add(section);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			recyclerView.setHasFixedSize(true);
			// The "t" passed here is the type the adapter receives for this tab's sections.
			SectionAdapter sectionAdapter = new SectionAdapter(getActivity(), sections, "t");
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
			recyclerView.setAdapter(sectionAdapter);

			// The "no TV" text shows only when every block above added nothing.
			if (sections.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Built like TvFragment but filtered on type "r", with the "no radio" message when empty.
	 */
	public static class RadioFragment
			extends Fragment
	{

		private RecyclerView							recyclerView;
		private TextView							emptyView;
		private ArrayList<ContentModel> sections = new ArrayList<>();

		public RadioFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_main, container, false);

			recyclerView = view.findViewById(R.id.recycler_view);
			emptyView = view.findViewById(R.id.text_view);
			emptyView.setText(R.string.no_radio);

			loadRadioItems();
			return view;
		}

		/**
		 * Same section order and per-block error handling as loadTvItems, reading news.r and
		 * keeping only "r" entries.
		 */
		private void loadRadioItems() {
			sections.clear();

			try {
				JSONObject news = PrefsHelper.getCachedData(getActivity()).getJSONObject("news").getJSONObject("r");
				ContentModel section = new ContentModel();
				if (news.getString("enable").equals("1")) {
					section.setViewType(SectionAdapter.TYPE_NEWS);
					section.setTitle(news.getString("message"));

					sections.add(section);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				ContentModel section = new ContentModel();
				section.setViewType(SectionAdapter.TYPE_CATEGORY);
				ArrayList<MediaItem> singleItems = new ArrayList<>();
				JSONArray features = PrefsHelper.getCachedData(getActivity()).getJSONArray("features");
				for (int i = 0; i < features.length(); i++) {
					JSONObject object = features.getJSONObject(i);
					// Only active radio entries ("yes" and "r") become featured items.
					if (object.getString("status").equals("yes") && object.getString("type").equals("r")) {
						MediaItem item = new MediaItem(object.getInt("id"), 0, 0, object.getString("title"), "", "", object.getString("quality"), object.getString("type"), object.getString("status"), object.getString("logo"), object.getInt("views"), object.optString("pl"));
						singleItems.add(item);
					}
				}
				if (singleItems.size() != 0) {
					section.setItems(singleItems);
					sections.add(section);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				ContentModel section = new ContentModel();
				section.setTitle("Explore Categories");
				section.setViewType(SectionAdapter.TYPE_EXPLORE);
				ArrayList<Category> categories = new ArrayList<>();
				JSONArray categoryArray = PrefsHelper.getCachedData(getActivity()).getJSONArray("categories");
				// Radio categories get indices 0, 1, 2, … in order of matching entries, not by
				// array position.
				int categoryId = -1;
				for (int i = 0; i < categoryArray.length(); i++) {
					JSONObject object = categoryArray.getJSONObject(i);
					if (object.getString("type").equals("r")) {
						categories.add(new Category(++categoryId, object.getInt("id"), object.getString("title"), object.optString("logo"), object.optString("color")));
					}
				}
				if (categories.size() != 0) {
					section.setCategories(categories);
					sections.add(section);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				JSONArray country = PrefsHelper.getCachedData(getActivity()).getJSONArray("country");
				for (int i = 0; i < country.length(); i++) {
					JSONObject object = country.getJSONObject(i);
					ContentModel section = new ContentModel();
					section.setTitle(object.getString("title"));
					section.setId(object.getInt("id"));
					section.setViewType(SectionAdapter.TYPE_COUNTRY);

					ArrayList<MediaItem> items = new ArrayList<>();
					try {
						JSONArray channels = PrefsHelper.getCachedData(getActivity()).getJSONArray("channels");
						// Caps each country at 12 radio channels, as in the TV tab.
						int channelCount = 1;
						for (int j = 0; j < channels.length(); j++) {
							JSONObject channel = channels.getJSONObject(j);
							if (channelCount > 12) {
								// If channel is too many break
								break;
							}
							if (channel.getInt("cou_id") == object.getInt("id")) {
								if (channel.getString("status").equals("yes") && channel.getString("type").equals("r")) {
									MediaItem item = new MediaItem(channel.getInt("id"), channel.getInt("cat_id"), channel.getInt("cou_id"), channel.getString("title"), channel.getString("cat_title"), channel.getString("cou_title"), channel.getString("quality"), channel.getString("type"), channel.getString("status"), channel.getString("logo"), channel.getInt("views"), channel.optString("pl"));
									items.add(item);
									channelCount++;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (items.size() != 0) {
						section.setItems(items);
						sections.add(section);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			recyclerView.setHasFixedSize(true);
			// "r" tells the adapter these sections hold radio items.
			SectionAdapter sectionAdapter = new SectionAdapter(getActivity(), sections, "r");
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
			recyclerView.setAdapter(sectionAdapter);

			if (sections.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Built like TvFragment but filtered on type "v", with the "no VOD" message when empty.
	 */
	public static class VodFragment
			extends Fragment
	{

		private RecyclerView							recyclerView;
		private TextView							emptyView;
		private ArrayList<ContentModel> sections = new ArrayList<>();

		public VodFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_main, container, false);

			recyclerView = view.findViewById(R.id.recycler_view);
			emptyView = view.findViewById(R.id.text_view);
			emptyView.setText(R.string.no_vod);

			loadVodItems();
			return view;
		}

		/**
		 * Same order and per-block error handling as loadTvItems, reading news.v and keeping only
		 * "v" entries.
		 */
		private void loadVodItems() {
			sections.clear();

			try {
				JSONObject news = PrefsHelper.getCachedData(getActivity()).getJSONObject("news").getJSONObject("v");
				ContentModel section = new ContentModel();
				if (news.getString("enable").equals("1")) {
					section.setViewType(SectionAdapter.TYPE_NEWS);
					section.setTitle(news.getString("message"));

					sections.add(section);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				ContentModel section = new ContentModel();
				section.setViewType(SectionAdapter.TYPE_CATEGORY);
				ArrayList<MediaItem> singleItems = new ArrayList<>();
				JSONArray features = PrefsHelper.getCachedData(getActivity()).getJSONArray("features");
				for (int i = 0; i < features.length(); i++) {
					JSONObject object = features.getJSONObject(i);
					// Only active video entries ("yes" and "v") become featured items.
					if (object.getString("status").equals("yes") && object.getString("type").equals("v")) {
						MediaItem item = new MediaItem(object.getInt("id"), 0, 0, object.getString("title"), "", "", object.getString("quality"), object.getString("type"), object.getString("status"), object.getString("logo"), object.getInt("views"), object.optString("pl"));
						singleItems.add(item);
					}
				}
				if (singleItems.size() != 0) {
					section.setItems(singleItems);
					sections.add(section);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				ContentModel section = new ContentModel();
				section.setTitle("Explore Categories");
				section.setViewType(SectionAdapter.TYPE_EXPLORE);
				ArrayList<Category> categories = new ArrayList<>();
				JSONArray categoryArray = PrefsHelper.getCachedData(getActivity()).getJSONArray("categories");
				// VOD categories are numbered from 0 among the matching entries only.
				int categoryId = -1;
				for (int i = 0; i < categoryArray.length(); i++) {
					JSONObject object = categoryArray.getJSONObject(i);
					if (object.getString("type").equals("v")) {
						categories.add(new Category(++categoryId, object.getInt("id"), object.getString("title"), object.optString("logo"), object.optString("color")));
					}
				}
				if (categories.size() != 0) {
					section.setCategories(categories);
					sections.add(section);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				JSONArray country = PrefsHelper.getCachedData(getActivity()).getJSONArray("country");
				for (int i = 0; i < country.length(); i++) {
					JSONObject object = country.getJSONObject(i);
					ContentModel section = new ContentModel();
					section.setTitle(object.getString("title"));
					section.setId(object.getInt("id"));
					section.setViewType(SectionAdapter.TYPE_COUNTRY);

					ArrayList<MediaItem> items = new ArrayList<>();
					try {
						JSONArray channels = PrefsHelper.getCachedData(getActivity()).getJSONArray("channels");
						// Caps each country at 12 video items, as in the other tabs.
						int channelCount = 1;
						for (int j = 0; j < channels.length(); j++) {
							JSONObject channel = channels.getJSONObject(j);
							if (channelCount > 12) {
								// If channel is too many break
								break;
							}
							if (channel.getInt("cou_id") == object.getInt("id")) {
								if (channel.getString("status").equals("yes") && channel.getString("type").equals("v")) {
									MediaItem item = new MediaItem(channel.getInt("id"), channel.getInt("cat_id"), channel.getInt("cou_id"), channel.getString("title"), channel.getString("cat_title"), channel.getString("cou_title"), channel.getString("quality"), channel.getString("type"), channel.getString("status"), channel.getString("logo"), channel.getInt("views"), channel.optString("pl"));
									items.add(item);
									channelCount++;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (items.size() != 0) {
						section.setItems(items);
						sections.add(section);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			recyclerView.setHasFixedSize(true);
			// "v" tells the adapter these sections hold video items.
			SectionAdapter sectionAdapter = new SectionAdapter(getActivity(), sections, "v");
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
			recyclerView.setAdapter(sectionAdapter);

			if (sections.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Lists favourites from FavouriteManager; it reloads on becoming visible and on resume, and
	 * handles each item's play and options actions itself.
	 */
	public static class FavoritesFragment
			extends Fragment
	{

		private RecyclerView				 recyclerView;
		private ChannelAdapter				 adapter;
		/**
		 * The same list object is handed to the adapter, then cleared and refilled in place before
		 * each notifyDataSetChanged.
		 */
		private List<MediaItem> favorites = new ArrayList<>();
		private TextView					 emptyView;

		public FavoritesFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_fav, container, false);

			recyclerView = rootView.findViewById(R.id.recycler_view);
			emptyView = rootView.findViewById(R.id.text_view);
			emptyView.setText(R.string.no_fav);
			recyclerView.setHasFixedSize(true);

			adapter = new ChannelAdapter(getActivity(), favorites);
			adapter.setShowHeader(false);
			recyclerView.setAdapter(adapter);

			adapter.setOptionsListener(new ChannelAdapter.ChannelOptionsListener()
			{
				@Override
				public void onItemOptions(View v, MediaItem item, int position) {
					if (item != null) {
						// Option 0's label comes from FavouriteManager for this item; option 1
						// opens the report form.
						final CharSequence[] items = {FavouriteManager.getFavouriteLabel(getActivity(), item), "Report"};
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(item.getTitle())
								.setItems(items, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case 0:
												FavouriteManager.removeFavourite(getActivity(), item);
												// Removes the item from storage first, then from the
												// shown list at the adapter position, and toggles
												// the empty view on the new size.
												favorites.remove(position);
												if (favorites.size() > 0) {
													adapter.notifyDataSetChanged();
													emptyView.setVisibility(View.GONE);
												} else {
													adapter.notifyDataSetChanged();
													emptyView.setVisibility(View.VISIBLE);
												}
												break;
											case 1:
												View viewInflated = LayoutInflater.from(getActivity()).inflate(R.layout.input_dialog_box, null);

												TextView dialogTitle = viewInflated.findViewById(R.id.dialogTitle);
												dialogTitle.setText(String.format("Report to \"%s\"", item.getTitle()));

												TextView dialogText = viewInflated.findViewById(R.id.dialogTextSp);
												Spinner spinner = viewInflated.findViewById(R.id.spinner);

												final ArrayList<String> qualities = new ArrayList<>();
												try {
													// The item's quality field is parsed as a JSON array
													// of strings; if parsing fails the list stays empty.
													JSONArray jsonArray = new JSONArray(item.getQuality());
													for (int i = 0; i < jsonArray.length(); ++i) {
														qualities.add((String) jsonArray.get(i));
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}

												// The quality spinner is shown only when there is
												// more than one choice.
												if (qualities.size() > 1) {
													dialogText.setVisibility(View.VISIBLE);
													spinner.setVisibility(View.VISIBLE);
													String[] qualityArray = new String[qualities.size()];
													qualityArray = qualities.toArray(qualityArray);

													ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, qualityArray);
													spinner.setAdapter(stringArrayAdapter);
												}

												AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
												alertDialogBuilderUserInput.setView(viewInflated);
												final EditText input = viewInflated.findViewById(R.id.InputDialog);

												alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("Send", new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface dialog, int id) {
														String inputdata = input.getText().toString();
														try {
															String message = URLEncoder.encode(inputdata, "utf-8");
															String quality;
															// With several qualities the spinner choice is sent;
															// with one, that one; with none, an empty string.
															// Example: ["a","b"] with spinner position 1 sends
															// "b".
															if (qualities.size() > 1) {
																quality = qualities.get(spinner.getSelectedItemPosition());
															} else {
																quality = qualities.isEmpty() ? "" : qualities.get(0);
															}
															// The report is sent only when
															// Utils.isConnectedWithoutVpn returns true;
															// otherwise a no-connection toast shows.
															if (Utils.isConnectedWithoutVpn(getActivity())) {
																String userId = PrefsHelper.getUserId(getActivity());
																// Title, quality and message are URL-encoded as
																// UTF-8, while userId and the channel id go into the
																// query text as they are.
																String params = "user_id=" + userId + "&ch_id=" + item.getId() + "&ch_title=" + URLEncoder.encode(item.getTitle(), "utf-8") + "&quality=" + URLEncoder.encode(quality, "utf-8") + "&message=" + message;
																Utils.sendRequest(getActivity(), params);
															} else {
																Toast.makeText(getActivity(), getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
															}
														} catch (UnsupportedEncodingException e) {
															e.printStackTrace();
														}
													}
												}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});
												AlertDialog alertDialog = alertDialogBuilderUserInput.create();
												alertDialog.show();
												break;
										}
									}
								});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});

			adapter.setPlayListener(new ChannelAdapter.ChannelPlayListener()
			{
				@Override
				public void onItemPlay(View v, MediaItem item, int position) {
					if (item != null) {
						Utils.initDependencies(getActivity());
						if (Utils.isConnectedWithoutVpn(getActivity())) {
							try {
								// The quality string is parsed as a JSON array of streams; a parse
								// error shows the no-streams toast.
								final JSONArray stream = new JSONArray(item.getQuality());
								// With several streams the user picks one and its index goes to
								// the player; with one or zero, index 0 is used.
								if (stream.length() > 1) {
									final ArrayList<String> links = new ArrayList<>();
									for (int i = 0; i < stream.length(); i++) {
										links.add((String) stream.get(i));
									}
									CharSequence[] linkArray = new CharSequence[links.size()];
									linkArray = links.toArray(linkArray);

									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setTitle("Multiple Link Available");
									builder.setItems(linkArray, (dialog, which) -> {
										// "t" and "v" items go to Utils.choosePlayer and "r" items
										// to Utils.startRadioService; any other type does nothing.
										switch (item.getType()) {
											case "t":
											case "v":
												Utils.choosePlayer(getActivity(), item, which, 0);
												break;
											case "r":
												Utils.startRadioService(getActivity(), item, which);
												break;
										}
									});
									builder.setNegativeButton("Cancel", (dialog, which) -> {
										// do nothing
									});
									AlertDialog alert = builder.create();
									alert.show();

								} else {
									switch (item.getType()) {
										case "t":
										case "v":
											Utils.choosePlayer(getActivity(), item, 0, 0);
											break;
										case "r":
											Utils.startRadioService(getActivity(), item, 0);
											break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), getResources().getString(R.string.no_streams_available_download), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			return rootView;
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// Loads only when the pager reports this page visible; onResume covers the page being
			// shown again after the activity was paused.
			if (isVisibleToUser) {
				loadFavorites();
			}
		}

		private void loadFavorites() {
			// The layout animation is set before refilling so each reload plays it.
			LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.grid_layout_animation);
			recyclerView.setLayoutAnimation(animation);
			favorites.clear();
			// Without an attached activity, or with no "favorites" key in the preferences, the
			// list stays cleared and the empty message shows.
			if (getActivity() != null && PrefsHelper.getPrefs(getActivity()).contains("favorites")) {
				if (FavouriteManager.getFavourites(getActivity()).size() > 0) {
					favorites.addAll(FavouriteManager.getFavourites(getActivity()));
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			loadFavorites();
		}

	}

	/**
	 * Registered only between onStart and onStop; on a My2.broadcastAction broadcast it makes the
	 * same player-view update call as onResume.
	 */
	private class RefreshReceiver
			extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.updatePlayerView(activity, null);
		}
	}
}
