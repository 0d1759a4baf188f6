/*
 * Lists the .mp3 recordings found in the "HD Streamz Recording" folder at the root of external
 * storage and lets the user play or delete them. `onCreate` wires the toolbar, analytics screen
 * hit, banner ad and `RecyclerView`, then fills the shared `recordings` list that the
 * `FileAdapter` displays. A text view replaces the list while it is empty. Tapping a row opens a
 * popup menu: "play" hands the file to another app through a `FileProvider` URI, and "delete" asks
 * for confirmation before removing the file and its row. Each resume also runs the update check
 * and message dialog.
 */
package net.hd.streamz;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainRC extends AppCompatActivity {

    /**
     * Taken from the application object and used for one "Records" screen-view hit.
     */
    private Tracker tracker;
    private RecyclerView recyclerView;
    private FileAdapter adapter;
    private TextView emptyView;
    /**
     * The same list instance is given to the adapter, so any change here shows once the adapter is
     * notified.
     */
    private List<Record> recordings = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before `setContentView`, so the layout inflates with it.
        PrefsHelper.applyTheme(this);
        setContentView(R.layout.activity_main_rc);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
            }
        });
        tracker = ((HDApp) getApplication()).getTracker();
        tracker.setScreenName("Records");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        recyclerView = findViewById(R.id.files);
        emptyView = findViewById(R.id.text_view);
        // The adapter is created on the still-empty list; the rows added later in this method
        // appear at the first layout, without a notify call.
        adapter = new FileAdapter(this, recordings);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        recordings.clear();

        new AdsManager(this).loadBanner(findViewById(R.id.meView));

        // Without storage permission the folder is never read, the list stays empty and the empty
        // view is shown.
        if (Utils.checkStoragePermission(this)) {
            File root = Environment.getExternalStorageDirectory();
            File folder = new File(root, "HD Streamz Recording");
            if (!folder.exists()) {
                // A failed `mkdir` returns early, skipping the empty-view update and the
                // click-listener setup below.
                if (!folder.mkdir()) {
                    ToastHelper.show(getApplicationContext(), "SD Card Write Failed!");
                    return;
                }
            } else {
                // A plain file with the folder's name blocks listing and also returns early.
                if (folder.exists() && !folder.isDirectory()) {
                    ToastHelper.show(getApplicationContext(), "A FILE with name \"HD Streamz Recording\" already exists!");
                    return;
                }
            }
            for (File file : folder.listFiles()) {
                // Only regular files whose path ends in lowercase ".mp3" are listed, in the order
                // `listFiles` returns them.
                if (file.isFile() && file.getPath().endsWith(".mp3")) {
                    recordings.add(new Record(file.getName(),
                            file.length(), file.getAbsolutePath()));
                }
            }
        }

        if (recordings.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // `position` indexes `recordings` directly, so the list and the adapter must stay in the
        // same order.
        adapter.setOnItemClickListener(new FileAdapter.OnFileClickListener() {
            @Override
            public void onItemClick(View itemView, Record item, int position) {
                Record data = recordings.get(position);
                if (data != null) {
                    final File file = new File(data.getPath());
                    PopupMenu popupMenu = new PopupMenu(MainRC.this, itemView);
                    popupMenu.inflate(R.menu.rc);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(@NonNull MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.play: {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // Takes the extension including the dot. For example,
                                    // "/x/a.mp3" gives ".mp3", and `ext.substring(1)` gives "mp3"
                                    // for the MIME lookup.
                                    String ext = data.getPath().substring(data.getPath().lastIndexOf("."));
                                    if (ext == null) {
                                        return false;
                                    }
                                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                            ext.substring(1));
                                    if (file.exists()) {
                                        // The authority must match the provider declared as the
                                        // package name plus ".provider"; the read flag lets the
                                        // receiving app open the content URI.
                                        Uri fileUri = FileProvider.getUriForFile(
                                                MainRC.this, getPackageName() + ".provider", file);
                                        intent.setDataAndType(fileUri, type);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // If no app can open the file, the exception is printed
                                        // and the menu still reports the click as handled.
                                        try {
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Returns true even when the file no longer exists and nothing
                                    // was opened.
                                    return true;
                                }
                                case R.id.delete: {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainRC.this);
                                    builder.setMessage("Are you sure you want to delete?")
                                            .setCancelable(false)
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // The row is removed only when the file is actually
                                                    // deleted. The adapter is refreshed in both cases,
                                                    // and the empty view is re-checked after a removal.
                                                    if (file.delete()) {
                                                        recordings.remove(position);
                                                        if (recordings.size() > 0) {
                                                            emptyView.setVisibility(View.GONE);
                                                        } else {
                                                            emptyView.setVisibility(View.VISIBLE);
                                                        }
                                                    } else {
                                                        ToastHelper.show(MainRC.this, "Deletion failed!");
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
                                            })
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Cancelling only closes the dialog; the file and
                                                    // list stay as they are.
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    return true;
                                }
                                default:
                                    return false;
                            }
                        }
                    });
                    popupMenu.show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    @Override
    public void onResume() {
        // The update check and message dialog run on every resume, including the first one after
        // `onCreate`.
        super.onResume();
        AppDialogs.checkForUpdate(this);
        AppDialogs.showMessageDialog(this);
    }
}
