/*
 * Builds the home feed: each ContentModel section is shown as a news line, a row of categories, a
 * row of countries or a row of media items, chosen by the section's view type. Nested rows get
 * their own adapter and horizontal LinearLayoutManager on every bind. Their click listeners open
 * Categories or Countries, passing the tapped object as the "EXTRA_OBJC" extra plus the screen
 * type. In media rows, play and options taps check the connection and log Analytics events through
 * the shared tracker. They then start a player or the radio service, or open the favourite and
 * report dialogs.
 */
package net.hd.streamz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Vertical list of sections. The view type of each section picks the row kind, and most
 * kinds hold their own horizontal list.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The section list as given by the caller, not copied; a null list shows no rows.
     */
    private ArrayList<ContentModel> sections = null;
    private Activity activity;
    /**
     * Passed on as the "type" extra to every Categories or Countries screen opened from this feed.
     */
    private String type;
    /**
     * Analytics tracker taken from the application object; the activity's application must be an
     * HDApp, or the constructor throws ClassCastException.
     */
    private Tracker tracker;

    SectionAdapter(Activity activity, ArrayList<ContentModel> sections, String type) {
        this.sections = sections;
        this.activity = activity;
        this.type = type;

        HDApp application = (HDApp) activity.getApplication();
        tracker = application.getTracker();
    }

    /**
     * These values are compared against ContentModel.getViewType(). TYPE_CHANNEL builds a
     * CategoryHolder. TYPE_CATEGORY, TYPE_HEADER and any other value build a ChannelHolder.
     * TYPE_EXPLORE (the categories row) and TYPE_COUNTRY (a country's channels with header and
     * "more") are Main's names for TYPE_CHANNEL and TYPE_HEADER.
     */
    static int TYPE_CATEGORY = 1, TYPE_CHANNEL = 2, TYPE_HEADER = 3, TYPE_NEWS = 4, TYPE_LIST = 5,
            TYPE_EXPLORE = TYPE_CHANNEL, TYPE_COUNTRY = TYPE_HEADER;

    @Override
    @SuppressLint("InflateParams")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each parent argument is null, so the layout_ attributes on the XML root are not applied.
        // The mapping from value to holder is the one the TYPE_ constants describe, and TYPE_NEWS
        // and TYPE_LIST get their own holders.
        if (viewType == TYPE_NEWS) {
            return new SectionAdapter.NewsHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_news, null));
        } else if (viewType == TYPE_CHANNEL) {
            return new SectionAdapter.CategoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, null));
        } else if (viewType == TYPE_LIST) {
            return new SectionAdapter.ListHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, null));
        } else {
            // RecyclerView pools holders by view type, so a ChannelHolder whose header was hidden
            // for a TYPE_CATEGORY section is only rebound to TYPE_CATEGORY sections, never to a
            // header row.
            return new SectionAdapter.ChannelHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, null));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        if (viewHolder instanceof NewsHolder) {
            NewsHolder newsHolder = (NewsHolder) viewHolder;
            // News sections use only their title, which is rendered as HTML.
            String newsTitle = sections.get(position).getTitle();

            newsHolder.title.setSelected(true);
            newsHolder.title.setSingleLine(true);
            // Html.fromHtml with a mode flag exists from API 24 (N); older versions use the
            // one-argument form, which is deprecated on newer ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newsHolder.title.setText(Html.fromHtml(newsTitle, Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                newsHolder.title.setText(Html.fromHtml(newsTitle));
            }
        } else if (viewHolder instanceof ChannelHolder) {
            ChannelHolder channelHolder = (ChannelHolder) viewHolder;

            final ContentModel section = sections.get(position);
            String title = section.getTitle();
            final ArrayList<MediaItem> channels = sections.get(position).getItems();

            channelHolder.title.setText(title);

            // A fresh ChannelAdapter and layout manager are made on each bind, so the inner row
            // starts again at its first item whenever the section is rebound.
            final ChannelAdapter adapter = new ChannelAdapter(activity, channels);
            channelHolder.recyclerView.setHasFixedSize(true);
            channelHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            channelHolder.recyclerView.setAdapter(adapter);

            // mode is 1 for TYPE_CATEGORY sections and 0 for all others; it is used only as the
            // argument to Utils.choosePlayer for "t" and "v" items.
            int mode;
            if (section.getViewType() == TYPE_CATEGORY) {
                mode = 1;
                // Category sections show no title bar, and they get neither a more-button handler
                // nor the options listener below.
                channelHolder.headerView.setVisibility(View.GONE);
            } else {
                mode = 0;
                channelHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (section != null) {
                            Intent intent = new Intent(activity, Countries.class);
                            intent.putExtra("EXTRA_OBJC", section);
                            intent.putExtra("type", type);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    }
                });
                // Called by ChannelAdapter with a media item; it shows a dialog whose first entry
                // toggles the favourite and whose second opens the report form.
                adapter.setOptionsListener(new ChannelAdapter.ChannelOptionsListener() {
                    @Override
                    public void onItemOptions(View view, final MediaItem obj, final int index) {
                        if (obj != null) {
                            String title = obj.getTitle();
                            CharSequence favourite = FavouriteManager.getFavouriteLabel(activity, obj);
                            String report = "Report";
                            // This order fixes the switch below: which 0 is the favourite entry
                            // and which 1 is Report.
                            CharSequence options[] = new CharSequence[]{favourite, report};

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(title)
                                    .setItems(options, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    // After the toggle the event is logged with the item
                                                    // title as its label, and then every item of the
                                                    // inner row is rebound.
                                                    FavouriteManager.toggleFavourite(activity, obj);

                                                    tracker.send(new HitBuilders.EventBuilder()
                                                            .setCategory("Channel")
                                                            .setLabel(obj.getTitle())
                                                            .setAction("Favourite")
                                                            .build());
                                                    adapter.notifyDataSetChanged();
                                                    break;
                                                case 1:
                                                    LayoutInflater inflater = LayoutInflater.from(activity);
                                                    @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.input_dialog_box, null);
                                                    TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
                                                    // The heading of the report form names the item,
                                                    // e.g. Report to "News 24".
                                                    dialogTitle.setText(String.format("Report to \"%s\"", obj.getTitle()));
                                                    TextView linkLabel = dialogView.findViewById(R.id.dialogTextSp);
                                                    final Spinner spinner = dialogView.findViewById(R.id.spinner);

                                                    // obj.getLinks() is read as a JSON array of strings;
                                                    // if parsing fails the error is printed, the list
                                                    // stays empty and the report form still opens.
                                                    final ArrayList<String> links = new ArrayList<>();
                                                    try {
                                                        JSONArray jsonArray = new JSONArray(obj.getLinks());
                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                            links.add((String) jsonArray.get(j));
                                                        }
                                                    } catch (JSONException ex) {
                                                        ex.printStackTrace();
                                                    }

                                                    int size = links.size();
                                                    // The link label and the spinner appear only for two
                                                    // or more links; with one link or none they keep the
                                                    // visibility set in the layout, and the spinner gets
                                                    // no adapter.
                                                    if (size > 1) {
                                                        linkLabel.setVisibility(View.VISIBLE);
                                                        spinner.setVisibility(View.VISIBLE);

                                                        String[] objects = links.toArray(new String[links.size()]);
                                                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, objects);
                                                        spinner.setAdapter(arrayAdapter);
                                                    }

                                                    // A second builder for the report form; the options
                                                    // dialog has already closed, since AlertDialog
                                                    // dismisses itself after an item is picked.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                    builder.setView(dialogView);
                                                    // The typed message is read only when Send is
                                                    // pressed.
                                                    final EditText editText = dialogView.findViewById(R.id.InputDialog);

                                                    // Not cancelable, so the form closes only through
                                                    // Send or Cancel.
                                                    builder.setCancelable(false)
                                                            .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    String message = editText.getText().toString();
                                                                    try {
                                                                        // Encoding form data as utf-8 turns spaces into '+'
                                                                        // and other unsafe bytes into %XX, e.g. "bad sound"
                                                                        // becomes "bad+sound".
                                                                        String encodedMessage = URLEncoder.encode(message, "utf-8");

                                                                        String url;
                                                                        String quality;

                                                                        // With no link (an empty or unreadable list), the
                                                                        // report is sent with an empty quality.
                                                                        if (links.size() > 1) {
                                                                            // With two or more links the selected spinner entry
                                                                            // becomes the quality, e.g. with links [a, b] and
                                                                            // the second one selected, quality is b.
                                                                            quality = links.get(spinner.getSelectedItemPosition());
                                                                        } else {
                                                                            quality = links.isEmpty() ? "" : links.get(0);
                                                                        }

                                                                        // Nothing is logged or sent unless this check
                                                                        // passes; otherwise the user only sees a
                                                                        // no-connection toast.
                                                                        boolean connected = Utils.isConnectedWithoutVpn(activity);
                                                                        if (connected) {
                                                                            // The Report label joins the title and the quality,
                                                                            // e.g. title News 24 with quality x gives News
                                                                            // 24(x).
                                                                            tracker.send(new HitBuilders.EventBuilder()
                                                                                    .setCategory("Channel")
                                                                                    .setLabel(obj.getTitle() + "(" + quality + ")")
                                                                                    .setAction("Report")
                                                                                    .build());

                                                                            // In the query string, user_id and ch_id are
                                                                            // appended as they are, while the title, quality and
                                                                            // message are URL-encoded; a title "News 24" with an
                                                                            // empty quality gives ch_title=News+24&quality=.
                                                                            url = "user_id=" + PrefsHelper.getUserId(activity) +
                                                                                    "&ch_id=" + obj.getId() + "&ch_title=" +
                                                                                    URLEncoder.encode(obj.getTitle(), "utf-8") + "&quality=" +
                                                                                    URLEncoder.encode(quality, "utf-8") +
                                                                                    "&message=" + encodedMessage;
                                                                            // Utils.sendRequest receives only the query string
                                                                            // built above.
                                                                            Utils.sendRequest(activity, url);
                                                                        } else {
                                                                            Toast.makeText(activity, activity.getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } catch (UnsupportedEncodingException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                            }
                                        }
                                    });
                            // The handler is empty; AlertDialog dismisses itself after any button
                            // click.
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
            }

            // Copied to a final local so that the anonymous listener below can capture it.
            final int finalMode = mode;
            // Set for every channel section, category sections included.
            adapter.setPlayListener(new ChannelAdapter.ChannelPlayListener() {
                @Override
                public void onItemPlay(View view, final MediaItem obj, int index) {
                    if (obj != null) {
                        boolean connected = Utils.isConnectedWithoutVpn(activity);
                        if (connected) {
                            // A Play event is logged as soon as the connection check passes,
                            // before the links are parsed, so a failed parse is still logged.
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Channel")
                                    .setLabel(obj.getTitle())
                                    .setAction("Play")
                                    .build());
                            try {
                                // The links are parsed again at play time from the item's JSON
                                // string; a parse failure shows the no-streams toast instead of
                                // playing.
                                JSONArray jsonArray = new JSONArray(obj.getLinks());
                                int size = jsonArray.length();
                                // With several links the user picks one, and its index in the list
                                // is passed on as the link index; e.g. picking the third entry
                                // passes 2.
                                if (size > 1) {
                                    ArrayList<String> mLinks = new ArrayList<>();
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        mLinks.add((String) jsonArray.get(j));
                                    }

                                    final CharSequence[] subItems = mLinks.toArray(new CharSequence[mLinks.size()]);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle("Multiple Link Available");
                                    builder.setItems(subItems, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface subDialog, int itemIndex) {
                                            // The item type decides the route: "t" and "v" go to
                                            // Utils.choosePlayer with the section's mode, "r"
                                            // starts the radio service, and any other type does
                                            // nothing.
                                            switch (obj.getType()) {
                                                case "t":
                                                case "v":
                                                    Utils.choosePlayer(activity, obj, itemIndex, finalMode);
                                                    break;
                                                case "r":
                                                    Utils.startRadioService(activity, obj, itemIndex);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    // Cancel only closes the link chooser, without playing.
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } else {//Single Link only!
                                    // Same routing as above, with link index 0; an empty link
                                    // array also ends up here.
                                    switch (obj.getType()) {
                                        case "t":
                                        case "v":
                                            Utils.choosePlayer(activity, obj, 0, finalMode);
                                            break;
                                        case "r":
                                            Utils.startRadioService(activity, obj, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                Toast.makeText(activity, activity.getString(R.string.no_streams_available_download), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else if (viewHolder instanceof CategoryHolder) {
            CategoryHolder categoryHolder = (CategoryHolder) viewHolder;

            String sectionTitle = sections.get(position).getTitle();
            final ArrayList<Category> categories = sections.get(position).getCategories();

            categoryHolder.title.setText(sectionTitle);
            // INVISIBLE hides the button but keeps its space in the title bar; no click handler is
            // set for it here.
            categoryHolder.moreButton.setVisibility(View.INVISIBLE);

            final CategoryAdapter categoryAdapter = new CategoryAdapter(activity, categories);
            categoryHolder.recyclerView.setHasFixedSize(true);
            categoryHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            categoryHolder.recyclerView.setAdapter(categoryAdapter);
            categoryAdapter.setOnItemClickListener(new CategoryAdapter.CategoryClickListener() {
                @Override
                public void onItemClick(View view, Category category, int index) {
                    if (category != null) {
                        Intent intent = new Intent(activity, Categories.class);
                        intent.putExtra("EXTRA_OBJC", category);
                        intent.putExtra("type", type);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                }
            });
        } else if (viewHolder instanceof ListHolder) {
            ListHolder holder = (ListHolder) viewHolder;

            String title = sections.get(position).getTitle();
            // ListHolder rows show countries; each bind builds a new CountryAdapter, so its
            // selection and animation state start fresh.
            ArrayList<Country> countries = sections.get(position).getCountries();

            holder.title.setText(title);

            final CountryAdapter adapter = new CountryAdapter(activity, countries);
            holder.recyclerView.setHasFixedSize(true);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerView.setAdapter(adapter);
            // A tapped Country opens Countries the same way the more button does, but passes the
            // Country rather than the whole section as "EXTRA_OBJC".
            adapter.setOnItemClickListener((view, country, index) -> {
                if (country != null) {
                    Intent intent = new Intent(activity, Countries.class);
                    intent.putExtra("EXTRA_OBJC", country);
                    intent.putExtra("type", type);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null section list yields zero rows rather than throwing.
        return sections != null ? sections.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // See the TYPE_ constants.
        return sections.get(position).getViewType();
    }

    /**
     * Holds only the itemNews title from list_item_news.
     */
    class NewsHolder extends RecyclerView.ViewHolder {
        TextView title;

        NewsHolder(View view) {
            super(view);
            title = view.findViewById(R.id.itemNews);
        }
    }

    /**
     * Used for TYPE_CATEGORY, TYPE_HEADER and any unlisted type; headerView is the title bar that
     * category sections hide.
     */
    class ChannelHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView recyclerView;
        Button moreButton;
        View headerView;

        ChannelHolder(View view) {
            super(view);
            title = view.findViewById(R.id.itemTitle);
            recyclerView = view.findViewById(R.id.recycler_view_list);
            moreButton = view.findViewById(R.id.btn_more);
            headerView = view.findViewById(R.id.lyt_title);
        }
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView recyclerView;
        Button moreButton;
        View headerView;

        CategoryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.itemTitle);
            recyclerView = view.findViewById(R.id.recycler_view_list);
            moreButton = view.findViewById(R.id.btn_more);
            headerView = view.findViewById(R.id.lyt_title);
        }
    }

    /**
     * Unlike the other row holders, it has no more button.
     */
    class ListHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView recyclerView;
        View headerView;

        ListHolder(View view) {
            super(view);
            title = view.findViewById(R.id.itemTitle);
            recyclerView = view.findViewById(R.id.recycler_view_list);
            headerView = view.findViewById(R.id.lyt_title);
        }
    }
}
