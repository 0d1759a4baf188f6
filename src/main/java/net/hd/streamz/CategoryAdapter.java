/*
 * Binds a list of Category objects to cards inflated from rv_cont. Each logo is loaded with
 * Picasso from the server base URL plus the category's logo path, with the app icon as placeholder
 * and as fallback. Selection is keyed by category id, not by position: setSelectedId stores the id
 * and rebinds every row, so both the old and the new card update. Taps go to an optional
 * CategoryClickListener, which receives the category and its position.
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
 * Category cards (the category strip and the explore row), in CountryAdapter's row layout. The
 * category whose id is selected shows the indicator.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private List<Category> categories;
    private Activity activity;
    /**
     * -1 means no card shows the indicator, as long as no category has id -1.
     */
    private int selectedId = -1;
    private CategoryClickListener listener;

    public CategoryAdapter(Activity activity, List<Category> categories) {
        this.categories = categories;
        this.activity = activity;
    }

    public void setOnItemClickListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedId(int id) {
        selectedId = id;
        // Every row is rebound because the adapter doesn't track which row held the previous
        // selection.
        notifyDataSetChanged();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_cont, viewGroup, false);
        return new CategoryHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Category category = categories.get(position);
        holder.title.setText(category.getTitle().toUpperCase());
        // Marking the title selected lets a marquee ellipsize scroll without focus, if the layout
        // sets one.
        holder.title.setSelected(true);
        holder.title.setSingleLine(true);
        Picasso.with(activity)
                .load(Utils.buildServerUrl(0) + category.getLogo())
                .placeholder(R.drawable.icon)
                .error(R.drawable.icon)
                .into(holder.logo);
        // Both visibilities are set because holders are recycled. INVISIBLE rather than GONE keeps
        // the card's layout the same either way.
        holder.indicator.setVisibility(selectedId == category.getId() ? View.VISIBLE : View.INVISIBLE);
        // The position is captured at bind time. If the list changes without a rebind, the
        // listener receives the old index.
        holder.card.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(view, category, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public interface CategoryClickListener {
        void onItemClick(View view, Category obj, int index);
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView logo;
        ImageView indicator;
        View card;

        public CategoryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            logo = view.findViewById(R.id.logo);
            indicator = view.findViewById(R.id.indicator);
            card = view.findViewById(R.id.card_view);
        }
    }
}
