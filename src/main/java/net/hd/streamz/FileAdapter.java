/*
 * Shows Record rows, each with the record's name and its size as text from Utils.formatByteCount.
 * A tap on a row goes to an optional OnFileClickListener with the Record and its position. Every
 * holder is inflated from the same row layout, whatever the view type.
 */
package net.hd.streamz;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lists Record rows with a name, a formatted size and a click callback.
 */
public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Record> files;
    private Activity activity;
    private FileAdapter.OnFileClickListener listener;

    public FileAdapter(Activity activity, List<Record> files) {
        this.files = files;
        this.activity = activity;
    }

    public void setOnItemClickListener(final FileAdapter.OnFileClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_file, viewGroup, false);
        return new FileHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Record file = files.get(position);

        FileHolder fileHolder = (FileHolder) holder;

        fileHolder.title.setText(file.getName());
        // The selected state lets a marquee ellipsize, if the layout sets one, scroll a long name
        // on its single line.
        fileHolder.title.setSelected(true);
        fileHolder.title.setSingleLine(true);
        fileHolder.size.setText(Utils.formatByteCount(file.getSize(), true));

        // The listener is read at tap time, so it may be set after binding; taps made while no
        // listener is set do nothing.
        fileHolder.parentLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(view, file, position);
            }

        });

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own index as its view type; onCreateViewHolder ignores the
        // value and inflates the same row for every type.
        return position;
    }


    public interface OnFileClickListener {
        void onItemClick(View view, Record record, int index);
    }

    public class FileHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView size;
        ViewGroup parentLayout;

        public FileHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            size = view.findViewById(R.id.size);
            parentLayout = view.findViewById(R.id.lyt_parent);
        }
    }
}
