/*
 * Feeds a grid of PlayerOption entries, each drawn as an image and a title from the grid2 layout.
 * Views are reused through convertView: a new view gets a GridHolder stored as its tag, and a
 * reused view takes its holder back from the tag. The findViewById lookups therefore run only once
 * per view.
 */
package net.hd.streamz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context context;
    private List<PlayerOption> items;

    public GridAdapter(Context context, List<PlayerOption> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PlayerOption getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.grid2, null);
            holder = new GridHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        PlayerOption item = getItemAt(position);

        holder.title.setText(item.getTitle());
        holder.title.setSelected(true);
        holder.title.setSingleLine(true);
        // The picture is set as the view background from the item's drawable resource.
        holder.image.setBackgroundResource(item.getImageRes());

        return convertView;
    }

    private class GridHolder {
        ImageView image;
        TextView title;

        GridHolder(View view) {
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
        }
    }
}
