/*
 * Binds MediaItem channels to rv_channel cards, each with a title, a Picasso logo from the server
 * URL plus the logo path, a view count, a favourite mark and an options button. The adapter has no
 * click logic of its own. A tap on the whole item goes to ChannelPlayListener and a tap on the
 * options view goes to ChannelOptionsListener; both are optional and set by the caller. Every bind
 * asks FavouriteManager, which parses the stored favourites afresh each time, and both the mark
 * and the button visibility change only on the next bind of that row.
 */
package net.hd.streamz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Channel cards for the home rows and the channel lists. A tap on the card plays the channel and
 * the options button opens the caller's options; the header line shows the views.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {

    private List<MediaItem> channels;
    private Activity activity;
    /**
     * setShowHeader doesn't notify the adapter. Call it before the rows bind, or rebind them
     * afterwards.
     */
    private boolean showHeader = true;
    private ChannelOptionsListener optionsListener;
    private ChannelPlayListener playListener;

    public ChannelAdapter(Activity activity, List<MediaItem> channels) {
        this.channels = channels;
        this.activity = activity;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setOptionsListener(ChannelOptionsListener listener) {
        this.optionsListener = listener;
    }

    public void setPlayListener(ChannelPlayListener listener) {
        this.playListener = listener;
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_channel, viewGroup, false);
        return new ChannelHolder(v);
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MediaItem item = channels.get(position);
        holder.title.setText(item.getTitle());
        holder.title.setSelected(true);
        holder.title.setSingleLine(true);
        Picasso.with(activity)
                .load(Utils.buildServerUrl(0) + item.getLogo())
                .placeholder(R.drawable.icon)
                .error(R.drawable.icon)
                .into(holder.logo);
        // The count is printed as is, so 1500 gives "1500 views" with no grouping.
        holder.views.setText(item.getViews() + " views");
        holder.views.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        // The mark follows the stored favourites, so a rebind after a toggle shows the change.
        holder.favourite.setVisibility(FavouriteManager.isFavourite(activity, item) ? View.VISIBLE : View.GONE);
        // Rows without an options listener (the featured row) show no options button.
        holder.options.setVisibility(optionsListener != null ? View.VISIBLE : View.GONE);
        // The listener is read from the field when the button is tapped, so a later change takes
        // effect without a rebind. The button's visibility, however, waits for one.
        holder.options.setOnClickListener(view -> {
            if (optionsListener != null) {
                optionsListener.onItemOptions(view, item, position);
            }
        });
        // The play tap is on the whole itemView, not on an inner card view as in CategoryAdapter.
        holder.itemView.setOnClickListener(view -> {
            if (playListener != null) {
                playListener.onItemPlay(view, item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public interface ChannelOptionsListener {
        void onItemOptions(View view, MediaItem item, int position);
    }

    public interface ChannelPlayListener {
        void onItemPlay(View view, MediaItem item, int position);
    }

    public class ChannelHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView views;
        ImageView logo;
        ImageView favourite;
        View options;

        public ChannelHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            views = view.findViewById(R.id.views);
            logo = view.findViewById(R.id.logo);
            favourite = view.findViewById(R.id.favourite);
            options = view.findViewById(R.id.options);
        }
    }
}
