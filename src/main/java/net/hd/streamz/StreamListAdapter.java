/*
 * Backs the quality spinner with the list held in a StreamListState, read on every call, so count,
 * items and rows always follow that list. getView and getDropDownView share getRow and differ only
 * in the platform layout they inflate. Each row is labelled with the format name followed by a
 * resolution for StreamFormat or a bitrate in kbps for AudioStream. StreamListState.observe gives
 * callers an Observable to wait on before they use a state.
 */
package net.hd.streamz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivex.hdplayer.tools.stream.AudioStream;
import com.quarivex.hdplayer.tools.stream.StreamFormat;
import com.quarivex.hdplayer.tools.stream.StreamItem;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

/**
 * The quality spinner's adapter: one row per stream, e.g. "MPEG-4 720p", "WebM 1080p (no audio)"
 * or "m4a 128 kbps".
 */
public class StreamListAdapter<T extends StreamItem> extends BaseAdapter {

    private final Context context;
    private final StreamListState<T> state;
    /**
     * False from the two-argument constructor, so video-only streams are then shown without the
     * marker.
     */
    private final boolean showNoAudio;

    public StreamListAdapter(Context context, StreamListState<T> state) {
        this(context, state, false);
    }

    /**
     * @param showNoAudio mark video-only streams with "(no audio)"
     */
    public StreamListAdapter(Context context, StreamListState<T> state, boolean showNoAudio) {
        this.context = context;
        this.state = state;
        this.showNoAudio = showNoAudio;
    }

    @Override
    public int getCount() {
        return state.streams.size();
    }

    @Override
    public T getItem(int position) {
        return state.streams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are stable only while the list does not change.
        return position;
    }

    public T getStreamAt(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Reuses convertView when given, else inflates the layout; both platform layouts carry
     * android.R.id.text1, which is set below.
     */
    private View getRow(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        T stream = getItem(position);
        String label = stream.getFormat().getName() + " ";
        // Stream types other than these two get only the format name and its trailing space.
        if (stream instanceof StreamFormat) {
            StreamFormat video = (StreamFormat) stream;
            label += video.getResolution() + (showNoAudio && video.isVideoOnly() ? " (no audio)" : "");
        } else if (stream instanceof AudioStream) {
            // Integer division truncates: 128000 gives "128 kbps" and 127999 gives "127 kbps".
            label += ((AudioStream) stream).getBitrate() / 1000 + " kbps";
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(label);
        return convertView;
    }

    /**
     * The streams one list offers. The lists here are complete when given, so a state is ready
     * at once.
     */
    public static class StreamListState<T extends StreamItem> {

        private final List<T> streams;

        public StreamListState(List<T> streams) {
            this.streams = streams;
        }

        /**
         * Gives a state with no streams, so the adapter's count is 0.
         */
        public static <T extends StreamItem> StreamListState<T> empty() {
            return new StreamListState<>(Collections.<T>emptyList());
        }

        /**
         * Emits true once, at subscription on the subscriber's thread, when the state is ready.
         */
        public static <T extends StreamItem> Observable<Boolean> observe(StreamListState<T> state) {
            // The state is not read: every state emits true at once.
            return Observable.just(true);
        }
    }
}
