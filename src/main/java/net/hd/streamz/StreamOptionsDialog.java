/*
 * A dialog that lets the user pick one video or audio stream of a StreamInfo, then play it, copy
 * its link or open it. The factories fill the video and audio list states and the default video
 * index. onCreate wraps those states in two adapters. onViewCreated then wires the spinner and
 * radio group, runs setupOptions and subscribes to list readiness. The checked radio button
 * decides which adapter the spinner shows and which of videoSelection or audioSelection the
 * spinner writes to; playStream and performMenuAction read that index back, so the setters must
 * run before onCreate.
 */
package net.hd.streamz;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.quarivex.hdplayer.tools.stream.AudioStream;
import com.quarivex.hdplayer.tools.stream.StreamFormat;
import com.quarivex.hdplayer.tools.stream.StreamInfo;
import com.quarivex.hdplayer.tools.stream.StreamItem;
import com.quarivex.hdplayer.tools.stream.StreamType;
import com.quarivex.hdplayer.tools.utils.FileNameUtils;
import com.quarivex.hdplayer.tools.utils.StreamFormats;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class StreamOptionsDialog extends DialogFragment implements
        AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener{

	protected  StreamInfo streamInfo;
    /**
     * Both lists start as empty states, so the adapters built in onCreate always get a state even
     * when no setter ran.
     */
    protected StreamListAdapter.StreamListState<AudioStream> audioStreams = StreamListAdapter.StreamListState.empty();
    protected StreamListAdapter.StreamListState<StreamFormat> videoStreams = StreamListAdapter.StreamListState.empty();
	/**
	 * Positions in the shown spinner lists; onItemSelected keeps them in step with the user, and
	 * the play and menu actions read them.
	 */
	protected int videoSelection = 0;
	protected int audioSelection = 0;

    private StreamListAdapter<AudioStream> audioAdapter;
    private StreamListAdapter<StreamFormat> videoAdapter;

    private Activity activity;

    private Spinner qualitySpinner;
    private RadioGroup videoAudioGroup;

	/**
	 * Sets only the stream info, so both lists stay empty and setupOptions reports no streams
	 * unless the list setters are called before the dialog is created.
	 */
	public static StreamOptionsDialog newInstance(StreamInfo info) {
		StreamOptionsDialog dialog = new StreamOptionsDialog();
		dialog.setStreamInfo(info);

		return dialog;
	}

	public static StreamOptionsDialog newInstance(Activity activity, StreamInfo info) {
		// Merges the normal and video-only streams into one sorted list, so the default index
		// computed next refers to that merged order.
		ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>(StreamFormats.getSortedVideoStreams(activity, info.getVideoStreams(), info.getVideoOnlyStreams(), false));
		int videoSelection = StreamFormats.getDefaultVideoIndex(activity, formats);

		StreamOptionsDialog dialog = StreamOptionsDialog.newInstance(info);
		dialog.setVideoStreams(formats);
		dialog.setVideoSelection(videoSelection);
		dialog.setAudioStreams(info.getAudioStreams());
		dialog.setActivity(activity);

		return dialog;
	}

	private void setStreamInfo(StreamInfo info) {
		this.streamInfo = info;
	}

    private void setActivity(Activity activity) {
	    this.activity = activity;
    }

	/**
	 * Wraps the plain list in a new state; the adapters keep the state they were given in
	 * onCreate, so calling this later does not change what they show.
	 */
	public void setAudioStreams(List<AudioStream> audioStreams) {
		this.setAudioStreams(new StreamListAdapter.StreamListState(audioStreams));
	}

    public void setAudioStreams(StreamListAdapter.StreamListState<AudioStream> audioStreams) {
	    this.audioStreams = audioStreams;
    }

	public void setVideoStreams(List<StreamFormat> videoStreams) {
		this.setVideoStreams(new StreamListAdapter.StreamListState(videoStreams));
	}

    public void setVideoStreams(StreamListAdapter.StreamListState<StreamFormat> videoStreams) {
	    this.videoStreams = videoStreams;
    }

	public void setVideoSelection(int selection) {
		videoSelection = selection;
	}

	/**
	 * Holds the two readiness subscriptions so they can be dropped together on re-observe and on
	 * destroy.
	 */
	private CompositeDisposable subscriptions = new CompositeDisposable();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The host, whichever factory made the dialog.
        activity = getActivity();
        setStyle(STYLE_NO_TITLE, R.style.LightDialogTheme);
        // The adapters are built from whatever states the factory set, which is why the setters
        // must come first.
        videoAdapter = new StreamListAdapter<>(getContext(), videoStreams, true);
        audioAdapter = new StreamListAdapter<>(getContext(), audioStreams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_dialog, container);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// The default audio index is recomputed on every view creation from the stream info's own
		// audio list, replacing any earlier audio choice.
		audioSelection = StreamFormats.getDefaultAudioIndex(getContext(), streamInfo.getAudioStreams());

        qualitySpinner = v.findViewById(R.id.quality_spinner);
		qualitySpinner.setOnItemSelectedListener(this);

		videoAudioGroup = v.findViewById(R.id.video_audio_group);
		videoAudioGroup.setOnCheckedChangeListener(this);

		setupToolbar(v.findViewById(R.id.toolbar));
		// setupOptions may call the show methods, so it needs the spinner and radio group bound
		// above; observeStreams follows so later readiness updates redraw the list already
		// checked.
		setupOptions();
        observeStreams();
	}

    private void observeStreams() {
        // Clearing first keeps a recreated view from leaving the old subscriptions alive beside
        // the new ones.
        subscriptions.clear();

        // Each emission redraws only if its own tab is checked, so a late video update never
        // replaces a shown audio list.
        subscriptions.add(StreamListAdapter.StreamListState.observe(videoStreams).subscribe(isReady -> {
            if (videoAudioGroup.getCheckedRadioButtonId() == R.id.video_button) showVideoStreams();
        }));

        subscriptions.add(StreamListAdapter.StreamListState.observe(audioStreams).subscribe(isReady -> {
            if (videoAudioGroup.getCheckedRadioButtonId() == R.id.audio_button) showAudioStreams();
        }));
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the subscriptions stops readiness callbacks from touching views after destroy.
		subscriptions.clear();
		if (getDialog() != null) getDialog().dismiss();
        // Destroying the dialog also finishes the host activity, so the dialog's lifetime ends
        // that screen.
        activity.finish();
	}
	
	private void setupToolbar(Toolbar toolbar) {
		toolbar.setTitle(streamInfo.getTitle());
        toolbar.inflateMenu(R.menu.new_dialog);

        // For both live stream types the menu item at index 1 is hidden.
        if (streamInfo.getStreamType().equals(StreamType.LIVE_STREAM) || streamInfo.getStreamType().equals(StreamType.AUDIO_LIVE_STREAM)) {
            toolbar.getMenu().getItem(1).setVisible(false);
        }

        // Copy and open share performMenuAction, told apart by the 0 or 1 code.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.play) {
                playStream();
                return true;
            } else if (item.getItemId() == R.id.copy) {
                performMenuAction(0);
                return true;
            } else if (item.getItemId() == R.id.open) {
                performMenuAction(1);
                return true;
            } else {
                return false;
            }
        });
	}

	private void playStream() {
		StreamItem stream;
		// The checked button picks both the adapter and the index used, so stream always matches
		// what the spinner shows.
		boolean isAudioSelected = videoAudioGroup.getCheckedRadioButtonId() == R.id.audio_button;

		if (isAudioSelected) {
			stream = audioAdapter.getStreamAt(audioSelection);
		} else {
			stream = videoAdapter.getStreamAt(videoSelection);
		}

        // Play through the service when enabled, otherwise open the player activity
        if (!Utils.isTelevision(activity) && PrefsHelper.isFloatingEnabled(activity)) {
        	// Without overlay permission nothing is started, yet the dialog is still dismissed
        	// below.
        	if (Utils.checkOverlayPermission(activity)) {
				Intent intent = new Intent(activity, HDPlayerService.class);
				// Both paths send the same extras: the title, the stream URL as path, and fixed ua
				// and ref strings.
				intent.setAction("local");
				intent.putExtra("title", streamInfo.getTitle());
				intent.putExtra("ua",
						"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.181 Safari/537.36");
				intent.putExtra("ref", "https://www.youtube.com/");
                intent.putExtra("path", stream.url);

				activity.startService(intent);
			}
        } else {
            Intent intent = new Intent(activity, HDPlayer.class);
            intent.setAction("local");
            intent.putExtra("title", streamInfo.getTitle());
            intent.putExtra("path", stream.url); // url
            intent.putExtra("ua",
					"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.181 Safari/537.36");
            intent.putExtra("ref", "https://www.youtube.com/");

            activity.startActivity(intent);
        }

        getDialog().dismiss();
    }

    private void showAudioStreams() {
        // A readiness callback can arrive after the fragment is detached, when getContext returns
        // null and the views must not be touched.
        if (getContext() == null) {
            return;
        }

	    qualitySpinner.setAdapter(audioAdapter);
        // Restores the last index for this list; for example, leaving video at position 3 for
        // audio and coming back shows position 3 again.
        qualitySpinner.setSelection(audioSelection);

        // Re-enables the buttons that setupOptions disabled, once a list is shown.
        setButtonsEnabled(true);
    }

    private void showVideoStreams() {
        if (getContext() == null) {
			return;
		}

        qualitySpinner.setAdapter(videoAdapter);
        qualitySpinner.setSelection(videoSelection);

        setButtonsEnabled(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checking a button swaps the spinner's adapter; other ids are ignored.
        switch (checkedId) {
            case R.id.video_button: showVideoStreams(); break;
            case R.id.audio_button: showAudioStreams();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // setSelection in the show methods also fires this, writing back the same position, so the
        // stored index stays unchanged.
        switch (videoAudioGroup.getCheckedRadioButtonId()) {
            case R.id.video_button: videoSelection = position; break;
            case R.id.audio_button: audioSelection = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * The buttons stay disabled until a list is shown. A button is hidden when its adapter is
     * empty; for example, with zero video and two audio streams only the audio button appears and
     * it becomes checked.
     */
    protected void setupOptions() {
		setButtonsEnabled(false);

		RadioButton audioButton = videoAudioGroup.findViewById(R.id.audio_button);
		RadioButton videoButton = videoAudioGroup.findViewById(R.id.video_button);

		boolean videoStreamsExist = videoAdapter.getCount() > 0;
		boolean audioStreamsExist = audioAdapter.getCount() > 0;

		audioButton.setVisibility(audioStreamsExist? View.VISIBLE : View.GONE);
		videoButton.setVisibility(videoStreamsExist? View.VISIBLE : View.GONE);

        // Video wins when both exist; checking the button also fires onCheckedChanged, so the list
        // is shown twice with the same result.
        if (videoStreamsExist) {
			videoButton.setChecked(true);
			showVideoStreams();
		} else if (audioStreamsExist) {
			audioButton.setChecked(true);
			showAudioStreams();
		} else {
			// With no streams in either list the user is told so and the dialog closes at once.
			Toast.makeText(getContext(), R.string.no_streams_available_download, Toast.LENGTH_SHORT).show();
			getDialog().dismiss();
		}
	}

	private void setButtonsEnabled(boolean en) {
		videoAudioGroup.findViewById(R.id.audio_button).setEnabled(en);
		videoAudioGroup.findViewById(R.id.video_button).setEnabled(en);
	}

	private void performMenuAction(final int id) {
		// The stream is chosen the same way as in playStream, from the checked button and its
		// stored index.
		boolean isAudioSelection = videoAudioGroup.getCheckedRadioButtonId() == R.id.audio_button;

		String filename = FileNameUtils.createFileName(getContext(), streamInfo.getTitle());
		StreamItem stream;
		if (isAudioSelection) {
			stream = audioAdapter.getStreamAt(audioSelection);
		} else {
			stream = videoAdapter.getStreamAt(videoSelection);
		}

		// The file name built from the title and the format's suffix are appended; for example, a
		// name of clip with suffix mp4 adds &title=clip.mp4 to the URL.
		String url = stream.getUrl() + "&title=" + filename + "." + stream.getFormat().getSuffix();

		// Code 0 copies the link and code 1 opens it; any other code only dismisses the dialog.
		if (id == 0) {
			ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("url", url);
			assert clipboardManager != null;
			clipboardManager.setPrimaryClip(clip);
			Toast.makeText(activity, "Link copied", Toast.LENGTH_LONG).show();
		} else if (id == 1) {
			SupportContact.openUrl(activity, url);
		}
		getDialog().dismiss();
	}
}
