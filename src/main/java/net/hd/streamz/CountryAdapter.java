/*
 * Binds a list of Country objects into country cards, each showing the upper-cased title, a logo
 * loaded by Picasso and a selection indicator. The owner supplies a click listener and may call
 * selectItem to mark one country by id; that call also stops the entrance animation for all later
 * binds. When a card gains focus, as with D-pad navigation, it grows and lifts. A click reaches
 * the listener with the bound Country and its position.
 */
package net.hd.streamz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Horizontal row adapter for Country items. Every holder it creates is a CountryHolder, whatever
 * view type the item reports.
 */
public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static int defaultType = 0;
    static int initialState = 1;
    private List<Country> countries;
    private Activity activity;
    /**
     * Id of the Country whose indicator is shown; -1 marks none unless a Country itself has id -1.
     */
    private int selectedId = -1;
    private OnItemClickListener listener;
    /**
     * While true, each bind runs ItemAnimation on the holder; selectItem turns it off, and nothing
     * here turns it back on.
     */
    private boolean highlightEnabled = true;

    public CountryAdapter(Activity activity, List<Country> countries) {
        this.countries = countries;
        this.activity = activity;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Records the marked id, turns off the bind animation and rebinds every row, so the old and
     * the new indicator both update in one pass.
     */
    public void selectItem(int id) {
        selectedId = id;
        highlightEnabled = false;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_cont, viewGroup, false);
        return new CountryHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        if (viewHolder instanceof EmptyHolder) {
            final Country country = countries.get(position);
            final EmptyHolder holder = (EmptyHolder) viewHolder;
            holder.title.setText(country.getTitle().toUpperCase());
            holder.title.setSelected(true);
            holder.title.setSingleLine(true);
            Picasso.with(activity)
                    .load(Utils.buildServerUrl(0) + country.getLogo())
                    .placeholder(R.drawable.icon)
                    .error(R.drawable.icon)
                    .into(holder.logo);

            holder.card.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(view, country, position);
                }

            });
            if (highlightEnabled) {
                ItemAnimation.animate(activity, holder);
            }
        } else {
            final Country country = countries.get(position);
            CountryHolder holder = (CountryHolder) viewHolder;
            holder.title.setText(country.getTitle().toUpperCase());
            // setSelected(true) lets a marquee ellipsize, if the layout sets one, scroll without
            // the view having focus, and the single line keeps long titles from wrapping.
            holder.title.setSelected(true);
            holder.title.setSingleLine(true);
            // The logo URL is the server base from Utils.buildServerUrl(0) followed by the
            // country's logo path; the app icon shows while loading and if the load fails.
            Picasso.with(activity)
                    .load(Utils.buildServerUrl(0) + country.getLogo())
                    .placeholder(R.drawable.icon)
                    .error(R.drawable.icon)
                    .into(holder.logo);
            // INVISIBLE rather than GONE keeps the indicator's space in the layout whether or not
            // this country is marked.
            if (selectedId == country.getId()) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }

            // The listener is read at click time, so one set after binding still receives clicks;
            // the index passed is the position captured when this row was bound.
            holder.cardView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(view, country, position);
                }

            });
            if (highlightEnabled) {
                ItemAnimation.animate(activity, holder);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        return countries.get(position).getViewType();
    }


    @Override
    public int getItemCount() {
        return countries.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Country country, int index);
    }

    public class CountryHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView logo;
        ImageView indicator;
        CardView cardView;

        public CountryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            indicator = view.findViewById(R.id.indicator);
            logo = view.findViewById(R.id.logo);
            cardView = view.findViewById(R.id.card_view);
            // Set once per holder, not per bind, so a recycled card keeps a single listener. On
            // focus the card rises to elevation 20 and scales to 1.2 over 500 ms; losing focus
            // returns it to elevation 5 and scale 1.0 over the same time.
            cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ViewCompat.setElevation(cardView, 20.0F);
                        cardView.animate().scaleX(1.2F)
                                .scaleY(1.2F)
                                .setDuration(500L)
                                .start();
                    } else {
                        ViewCompat.setElevation(cardView, 5.0F);
                        cardView.animate().scaleX(1.0F)
                                .scaleY(1.0F)
                                .setDuration(500L)
                                .start();
                    }
                }
            });
        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView logo;
        CardView card;

        protected EmptyHolder() {
            super(null);
        }
    }
}
