/*
 * Exercises the radio service My2, the recorder MyService3 and the MainRC recordings screen under
 * Robolectric, against the local backend whose data.php is cached before each test. Service starts
 * are observed, not run: tests take the intents the app recorded and drive each service by hand
 * with ServiceController, using start id 2 for a later command to an already running service.
 * running() sets what the system reports as live services, which the bar and its stop menu read.
 * settle() advances the main looper so that posts and slide animations finish. Storage state,
 * permissions and free space are set through shadows before recording.
 */
package net.hd.streamz;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static net.hd.streamz.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivex.hdplayer.HDPlayerView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** The radio (My2), recording (MyService3) and the recordings screen (MainRC). */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * The radio file the backend serves; it is also the link the recorder must receive.
     */
    private final String media = BackendServer.BASE + "/media/radio.mp3";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        // The lists read their channels from this cache, so it is filled before any screen opens.
        PrefsHelper.saveCache(app, new String(new URL(BackendServer.BASE + "/api/data.php").openStream().readAllBytes()));
    }

    @Test
    public void playsRadioFromListAndStops() throws Exception {
        Categories list = openRadioList();
        ServiceController<My2> radio = playFirstRow(list);
        Notification playing = shadowOf(nm).getNotification(1);
        // Action 0 of notification 1 is STOP from the first start on.
        assertEquals("STOP", playing.actions[0].title.toString());
        View bar = list.findViewById(R.id.radio_player2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("North FM", ((TextView) list.findViewById(R.id.rp_title)).getText().toString());
        TextView rec = list.findViewById(R.id.btn_rp_rec);
        assertTrue(rec.isEnabled());
        assertEquals(app.getString(R.string.record), rec.getText().toString());
        rec.performClick(); // the bar's record goes the notification's way: My2, action "record"
        assertEquals("record", shadowOf(app).getNextStartedService().getAction());
        // The button label changes at once, before any recorder runs.
        assertEquals(app.getString(R.string.recording), rec.getText().toString());

        // Sending the STOP pending intent only records a service start; the test delivers it to
        // the same My2 as start id 2.
        playing.actions[0].actionIntent.send();
        radio.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(radio.get()).isStoppedBySelf());
        // Nothing is listed as running any more, so the bar can hide once My2 is destroyed.
        running();
        radio.destroy();
        settle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void radioStopsWithTheMatchingMessage() throws Exception {
        String noData = app.getString(R.string.no_data_found_tap);
        // An unknown id (999) and channel 202 at quality 1 both end in the no-data text.
        assertEquals(noData, failPlay(item(999, "Nowhere"), 0));
        assertEquals(noData, failPlay(item(202, "South Talk"), 1));
        // 102's first link is a signed /secure/ one, sent unsigned: the player cannot open it.
        assertEquals(app.getString(com.quarivex.hdplayer.R.string.errors_occurred), failPlay(item(102, "North Sports"), 0));
        BackendServer.stop();
        try {
            // With the backend down, the radio toasts the connection-error text and then stops
            // itself.
            assertEquals(app.getString(R.string.conn_error), failPlay(item(201, "North FM"), 0));
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void radioStoppedBeforeItPlaysLeavesNothingBehind() {
        Intent in = new Intent(app, My2.class).putExtra("data", item(201, "North FM")).putExtra("quality", 0).putExtra("type", 0);
        int served = BackendServer.served().size();
        // Destroyed right after its first start, before any callback from its link request could
        // run.
        ServiceController<My2> radio = Robolectric.buildService(My2.class, in).create().startCommand(0, 1).destroy();
        assertTrue(shadowOf(radio.get()).isForegroundStopped());
        // Idles the looper on wall time for one second so that late callbacks get their chance;
        // the served count must not grow meanwhile.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end); // the link's answer comes to nobody
        assertEquals(served, BackendServer.served().size());
    }

    @Test
    public void servicesRestartedWithoutTheirIntentStop() {
        for (Class<? extends Service> type : List.of(My2.class, MyService3.class, HDPlayerService.class)) {
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            // A null intent with the retry flag is what a restart delivers; each of the three
            // services must stop itself instead of running without data.
            service.get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
            assertTrue(type.getSimpleName(), shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
    }

    @Test
    public void recordsFromNotificationAndStopsFromBarMenu() throws Exception {
        File ext = storageReady();
        Categories list = openRadioList();
        ServiceController<My2> radio = playFirstRow(list);
        // Action 1 (RECORD) of the playing notification; both services are then listed as running.
        shadowOf(nm).getNotification(1).actions[1].actionIntent.send();
        running(My2.class, MyService3.class);
        radio.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Intent rec = shadowOf(app).getNextStartedService();
        // My2 answers the record command by starting MyService3 with the stream link it is
        // playing.
        assertEquals(media, rec.getStringExtra("link"));
        ServiceController<MyService3> recorder = Robolectric.buildService(MyService3.class, rec).create().startCommand(0, 1);
        assertEquals("STOP", shadowOf(recorder.get()).getLastForegroundNotification().actions[0].title.toString());
        assertEquals(app.getString(R.string.radio_recording), ShadowToast.getTextOfLatestToast());
        File[] files = new File(ext, "HD Streamz Recording").listFiles();
        // The name is the title, then 8 and 6 digits of the start time, then .mp3.
        assertTrue(files[0].getName(), files[0].getName().matches("North FM_\\d{8}_\\d{6}\\.mp3"));
        long size = new File("stubs/server/data/media/radio.mp3").length();
        // The whole served file is copied, so the recording ends at the same length as the source
        // on disk.
        assertTrue(idleUntil(() -> files[0].length() == size));
        settle();
        TextView btnRec = list.findViewById(R.id.btn_rp_rec);
        // While recording, the bar's record button is disabled and keeps the recording label.
        assertFalse(btnRec.isEnabled());
        assertEquals(app.getString(R.string.recording), btnRec.getText().toString());

        while (shadowOf(app).getNextStoppedService() != null) { } // My2's start stops any recorder
        // Both run: the menu offers both; stop the radio only.
        list.findViewById(R.id.btn_rp_stop).performClick();
        // With both services listed as running, entry 0 of the stop menu is the radio.
        clickPopup(0);
        assertEquals(My2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Radio has stopped but Record is still running.", ShadowToast.getTextOfLatestToast());
        running(MyService3.class);
        radio.destroy();
        settle();
        View bar = list.findViewById(R.id.radio_player2);
        // The recorder is still listed, so the bar stays.
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Only recording runs: the radio entry is gone; stop the recording.
        list.findViewById(R.id.btn_rp_stop).performClick();
        // Only the recording is listed now, so entry 0 is the recording.
        clickPopup(0);
        assertEquals(MyService3.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Record has stopped.", ShadowToast.getTextOfLatestToast());
        running();
        recorder.destroy();
        settle();
        // Nothing is listed as running, so the bar slides away.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void recordBranchesAnswerAsWritten() throws Exception {
        Intent in = new Intent(app, MyService3.class).putExtra("data", item(201, "North FM")).putExtra("link", media);
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // Without the storage permission, the recorder opens MainRC instead of recording.
        Robolectric.buildService(MyService3.class, in).create().startCommand(0, 1);
        assertEquals(MainRC.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The storage is not mounted yet.
        assertEquals("SD card is not ready!", failRecord(in));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage is mounted, but no free space has been registered yet for its path.
        assertEquals("SD card does not have sufficient space!", failRecord(in));
        File folder = new File(storageReady(), "HD Streamz Recording");
        assertTrue(folder.createNewFile());
        // A plain file with the folder's name blocks the recording folder.
        assertEquals("A FILE with name \"HD Streamz Recording\" already exists!", failRecord(in));
        assertTrue(folder.delete());
        // An empty link makes the recording fail.
        assertEquals("Record failed, please try again.", failRecord(new Intent(in).putExtra("link", "")));
        ServiceController<MyService3> recorder = Robolectric.buildService(MyService3.class, in).create().startCommand(0, 1);
        // A second command to the running recorder only toasts.
        recorder.startCommand(0, 2);
        assertEquals("Record already started!", ShadowToast.getTextOfLatestToast());
        recorder.destroy();
    }

    @Test
    public void recordingsScreenListsPlaysAndDeletes() throws Exception {
        File folder = new File(storageReady(), "HD Streamz Recording");
        Intent in = new Intent(app, MyService3.class).putExtra("data", item(201, "North FM")).putExtra("link", media);
        ServiceController<MyService3> recorder = Robolectric.buildService(MyService3.class, in).create().startCommand(0, 1);
        File mp3 = folder.listFiles()[0];
        byte[] recorded = Files.readAllBytes(new File("stubs/server/data/media/radio.mp3").toPath());
        // The recorder copies the whole stream first and then stops itself.
        assertTrue(idleUntil(() -> mp3.length() == recorded.length));
        assertTrue(idleUntil(() -> shadowOf(recorder.get()).isStoppedBySelf())); // the stream ended
        recorder.destroy();
        // A second start in the same second hits the same file name: it fails and keeps the first.
        int toasts = ShadowToast.shownToastCount();
        // Exactly one toast appears for the failed start, and the first file's bytes stay
        // unchanged.
        assertEquals("SD Card Write Failed!", failRecord(in));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertArrayEquals(recorded, Files.readAllBytes(mp3.toPath()));
        // A non-mp3 file in the folder, which the list must leave out, so the count below stays 1.
        assertTrue(new File(folder, "notes.txt").createNewFile());
        // Maps mp3 to audio/mpeg so the view intent can carry that type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");

        // The intent Main's drawer entry (nav_record) sends; Main itself takes ~25 s to start here.
        MainRC rc = Robolectric.buildActivity(MainRC.class, new Intent(app, MainRC.class)).setup().visible().get();
        settle();
        RecyclerView files = rc.findViewById(R.id.files);
        assertEquals(1, files.getAdapter().getItemCount());
        View row = files.getChildAt(0);
        assertEquals(mp3.getName(), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2.3 kB", ((TextView) row.findViewById(R.id.size)).getText().toString());
        View empty = rc.findViewById(R.id.text_view);
        assertEquals(View.GONE, empty.getVisibility());

        // Play: the app's own MainP takes the file-provider link and HDPlayer plays it.
        row.findViewById(R.id.lyt_parent).performClick();
        // Entry 0 of the row's menu plays the file.
        clickPopup(0);
        Intent view = shadowOf(rc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The space in the folder name is escaped as %20, and the file name is escaped with
        // Uri.encode.
        assertEquals("content://net.hd.streamz.provider/external_files/HD%20Streamz%20Recording/" + Uri.encode(mp3.getName()), view.getDataString());
        assertEquals("audio/mpeg", view.getType());
        // The app's own MainP is what the system resolves for this view intent.
        assertEquals(MainP.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        MainP mainP = Robolectric.buildActivity(MainP.class, view).create().get();
        HDPlayerView player = Robolectric.buildActivity(HDPlayer.class, shadowOf(mainP).getNextStartedActivity()).setup().get().findViewById(R.id.player);
        assertTrue(idleUntil(() -> !player.isLoading()));
        // The shown title is the file name.
        assertEquals(mp3.getName(), ((TextView) ((ViewGroup) player.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, player.getChildAt(2).getVisibility()); // no error text

        row.findViewById(R.id.lyt_parent).performClick();
        // Entry 1 asks for deletion through a confirmation dialog.
        clickPopup(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(mp3.exists());
        assertEquals(0, files.getAdapter().getItemCount());
        // Deleting the only file empties the list and shows the empty text.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    private static MediaItem item(int id, String title) {
        // Uses the same type "r" as the radio list's extra; only the id and the title vary.
        return new MediaItem(id, 0, 0, title, "", "", "[\"a\"]", "r", "yes", "/logos/ch201.png", 0, "[1]");
    }

    private Categories openRadioList() {
        // The type extra "r" opens the radio list for the category Music.
        Intent in = new Intent(app, Categories.class).putExtra("EXTRA_OBJC", new Category(0, 5, "Music", "", "")).putExtra("type", "r");
        Categories list = Robolectric.buildActivity(Categories.class, in).setup().visible().get();
        settle();
        return list;
    }

    /** Taps North FM (first row of Music) and runs the My2 it starts until it plays. */
    private ServiceController<My2> playFirstRow(Categories list) {
        running(My2.class); // the system lists a service from its startService on
        ((RecyclerView) list.findViewById(R.id.channel)).getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(My2.class.getName(), play.getComponent().getClassName());
        // Start id 1; the STOP notification is already posted during this first start.
        ServiceController<My2> radio = Robolectric.buildService(My2.class, play).create().startCommand(0, 1);
        assertEquals("STOP", shadowOf(radio.get()).getLastForegroundNotification().actions[0].title.toString());
        // The RECORD action joins the notification only once playback starts in the background.
        assertTrue(idleUntil(() -> shadowOf(nm).getNotification(1).actions.length == 2));
        assertEquals("RECORD", shadowOf(nm).getNotification(1).actions[1].title.toString());
        settle();
        return radio;
    }

    private String failPlay(MediaItem item, int quality) {
        Intent in = new Intent(app, My2.class).putExtra("data", item).putExtra("quality", quality).putExtra("type", 0);
        My2 radio = Robolectric.buildService(My2.class, in).create().startCommand(0, 1).get();
        // A failure ends with My2 stopping itself, and the last toast it showed is the result.
        assertTrue(idleUntil(() -> shadowOf(radio).isStoppedBySelf()));
        return ShadowToast.getTextOfLatestToast();
    }

    private String failRecord(Intent in) {
        MyService3 recorder = Robolectric.buildService(MyService3.class, in).create().startCommand(0, 1).get();
        // Checked without idling: these refusals stop the recorder during the start call itself.
        assertTrue(shadowOf(recorder).isStoppedBySelf());
        return ShadowToast.getTextOfLatestToast();
    }

    private File storageReady() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ext = Environment.getExternalStorageDirectory();
        // Registers block counts for the storage path so the free-space check passes.
        ShadowStatFs.registerStats(ext, 1000, 1000, 1000);
        return ext;
    }

    /** What ActivityManager.getRunningServices reports: the services started and not yet destroyed. */
    private void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> c : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c);
            infos.add(info);
        }
        // Replaces the whole list, so calling running() with no arguments reports no services.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(infos);
    }

    /** Clicks an entry of the latest (support) popup menu. */
    private void clickPopup(int position) {
        ViewGroup content = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a container whose first child is the
        // list.
        ListView items = content instanceof ListView ? (ListView) content : (ListView) content.getChildAt(0);
        items.performItemClick(null, position, 0);
        settle();
    }

    /** Lets posted work and the bar's slide animations run. */
    private static void settle() {
        // Two seconds of looper time cover the bar's slide animations and any queued posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
