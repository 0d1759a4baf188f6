/*
 * Records an audio stream to a file on external storage while running as a foreground service.
 * onStartCommand reads a stream link and a MediaItem from the intent. startRecording then checks
 * storage, creates the output file under the "HD Streamz Recording" folder, starts RecordThread
 * and posts an ongoing notification with a STOP action. RecordThread copies bytes from the URL
 * into that file while isRecording stays true, and calls stopSelf when the stream ends or fails.
 * stopSelf leads to onDestroy, which clears isRecording, closes the shared input stream, removes
 * the notification and sends a state broadcast.
 */
package net.hd.streamz;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyService3 extends Service {
    /**
     * RecordThread reads this after every chunk, and stopRecording clears it. startRecording also
     * checks it, so a second start request is refused while a recording runs.
     */
    public boolean isRecording = false;
    private RecordThread recordThread;
    private String recorderName = "Radio Recorder";
    private String channelId = "hdStreamz.RADIO.RECORD";
    private NotificationManager notificationManager;
    /**
     * Minimum free space in bytes: 524288 = 512 × 1024, or 512 KiB. startRecording refuses to
     * record when free space is at or below this.
     */
    private long minFreeSpace = 524288L;
    /**
     * Set by startRecording before RecordThread starts, so the thread writes into the file that
     * was just created.
     */
    private File outputFile = null;
    private boolean stopRequested = false;
    /**
     * Opened by RecordThread and closed both there and by stopRecording on the main thread. It is
     * still null if a stop comes before the connection is opened, hence the null checks.
     */
    private InputStream streamInput;
    /**
     * Empty until onStartCommand copies the "link" extra into it. startRecording refuses to start
     * on the empty string.
     */
    private String streamUrl = "";
    private NotificationCompat.Builder compatBuilder;
    private Notification.Builder notificationBuilder;
    private MediaScannerConnection mediaScanner = null;
    /**
     * Comes from the "data" extra; its name is the prefix of the output file name.
     */
    private MediaItem recordInfo;

    // Copies the stream into the output file until it ends or recording is stopped
    private class RecordThread extends Thread {
        /**
         * Sets isRecording itself as well, then opens the connection and the output file and
         * copies in reads of up to 1024 bytes. The flush after each write hands every chunk to the
         * file at once instead of holding it in the buffer. The isRecording check runs only after
         * a read returns. For that reason stopRecording also closes streamInput, so a read still
         * waiting on the network can end.
         */
        @Override
        public void run() {
            isRecording = true;
            BufferedOutputStream out = null;
            try {
                URLConnection connection = new URL(streamUrl).openConnection();
                out = new BufferedOutputStream(new FileOutputStream(outputFile), 1024);
                streamInput = connection.getInputStream();
                byte buffer[] = new byte[1024];
                int bufferLength = 0;
                // read returns -1 at the end of the stream. A short read writes only the
                // bufferLength bytes that actually arrived.
                while ((bufferLength = streamInput.read(buffer, 0, 1024)) != -1) {
                    if (!isRecording) break;
                    out.write(buffer, 0, bufferLength);
                    out.flush();
                }
                // The stream ended (or the recording was stopped): the service ends too.
                stopSelf();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                stopSelf();
            } catch (IOException e) {
                e.printStackTrace();
                stopSelf();
            } finally {
                // Runs on every way out of the try: it closes the input, then flushes and closes
                // the file. An IOException while closing also stops the service.
                try {
                    if (streamInput != null) streamInput.close();
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppInit.initialize();

        // The notification's STOP button sends this action. stopSelf then reaches onDestroy, which
        // stops the recording. A restart after the process was killed brings a null intent, which
        // stops too.
        if (intent == null || intent.getAction() != null && intent.getAction().equals("stop")) {
            stopSelf();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later, storage access is a runtime permission. Without it MainRC
                // is opened instead, nothing is recorded and the service ends.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // A missing "link" extra leaves streamUrl null, so streamUrl.equals in
                    // startRecording throws. A missing "data" extra fails later at
                    // recordInfo.getName. Both exceptions land in this catch and stop the service.
                    try {
                        recordInfo = (MediaItem) intent.getSerializableExtra("data");
                        streamUrl = intent.getStringExtra("link");
                        startRecording();
                    } catch (NullPointerException npe) {
                        stopSelf();
                    }
                } else {
                    Intent i = new Intent(MyService3.this, MainRC.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    stopSelf();
                }
            } else {
                // Before API 23 the storage permission is granted at install, so the extras are
                // read directly, just as in the branch above.
                try {
                    recordInfo = (MediaItem) intent.getSerializableExtra("data");
                    streamUrl = intent.getStringExtra("link");
                    startRecording();
                } catch (NullPointerException npe) {
                    stopSelf();
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Called from onDestroy. The broadcast carries only the My2.broadcastAction action and no
     * extras.
     */
    private void sendStateBroadcast() {
        Intent intent = new Intent();
        intent.setAction(My2.broadcastAction);
        sendBroadcast(intent);
    }

    /**
     * Checks run in this order: not already recording, a non-empty link, mounted storage, enough
     * free space, a usable folder, and a newly created output file. Apart from the first check,
     * each failure shows a toast and calls stopSelf. RecordThread starts and the service goes to
     * the foreground only after all checks pass.
     */
    public void startRecording() {
        if (!isRecording) {
            if (!streamUrl.equals("")) {
                String state = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    ToastHelper.show(getApplicationContext(), "SD card is not ready!");
                    stopSelf();
                } else {
                    String fileName = Environment.getExternalStorageDirectory().getPath();
                    StatFs sf = new StatFs(fileName);
                    long blocks = sf.getAvailableBlocks();
                    long blockSize = sf.getBlockSize();
                    Log.d(recorderName, "SD card free blocks=" + blocks + ", blocksize=" + blockSize);
                    // Both factors are already longs, so the product cannot overflow int. For
                    // example, 1,000,000 blocks of 4096 bytes give 4,096,000,000, which is past
                    // the int range. With 100 free blocks of 4096 bytes, 409,600 ≤ 524,288, so
                    // recording is refused.
                    long spaceleft = blocks * blockSize;
                    if (spaceleft <= minFreeSpace) {
                        ToastHelper.show(getApplicationContext(), "SD card does not have sufficient space!");
                        stopSelf();
                    } else {
                        File dir = Environment.getExternalStorageDirectory();
                        try {
                            File dir2 = new File(dir, "HD Streamz Recording");
                            // mkdir creates only this one folder level, directly under the storage
                            // root. If a plain file with the folder's name already exists,
                            // recording is blocked instead.
                            if (!dir2.exists()) {
                                if (!dir2.mkdir()) {
                                    stopSelf();
                                    ToastHelper.show(getApplicationContext(), "SD Card Write Failed!");
                                    return;
                                }
                            } else {
                                if (dir2.exists() && !dir2.isDirectory()) {
                                    stopSelf();
                                    ToastHelper.show(getApplicationContext(), "A FILE with name \"HD Streamz Recording\" already exists!");
                                    return;
                                }
                            }

                            long timeAdded = System.currentTimeMillis();
                            Date cur = new Date(timeAdded);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            String dateString = formatter.format(cur);
                            // Names look like <item name>_yyyyMMdd_HHmmss.mp3, using local time to
                            // the second. Two recordings of the same item started in the same
                            // second get the same name, so createNewFile refuses the second one.
                            String name = recordInfo.getName() + "_" + dateString + ".mp3";
                            outputFile = new File(dir2, name);
                            // createNewFile returns false when a file with this name already
                            // exists; that file is left as it is.
                            if (!outputFile.createNewFile()) {
                                Log.e(recorderName, "Can not createNewFile");
                                stopSelf();
                                ToastHelper.show(getApplicationContext(), "SD Card Write Failed!");
                                return;
                            }
                        } catch (IOException e) {
                            Log.e(recorderName, "IOException while createTempFile: " + e);
                            e.printStackTrace();
                            ToastHelper.show(getApplicationContext(), "SD Card Write Failed!");
                            stopSelf();
                            return;
                        }

                        // These fields are set before start(), so the new thread sees outputFile
                        // and streamUrl as set here. Setting isRecording at this point also makes
                        // any further startRecording call show "Record already started!".
                        stopRequested = false;
                        isRecording = true;
                        recordThread = new RecordThread();
                        recordThread.start();

                        Toast.makeText(getApplicationContext(), getString(R.string.radio_recording), Toast.LENGTH_LONG).show();
                        // Tapping the notification body brings an existing MainRC to the top and
                        // clears activities above it, instead of stacking a new copy.
                        Intent notificationIntent = new Intent(this, MainRC.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                                notificationIntent, 0);


                        // The STOP button sends the "stop" action back to this service, and
                        // onStartCommand handles it.
                        Intent stopIntent = new Intent(this, MyService3.class);
                        stopIntent.setAction("stop");
                        PendingIntent stopRecording = PendingIntent.getService(this, 0, stopIntent, 0);

                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // From API 26 on, a notification must belong to a channel, so the channel
                        // is created before the builder uses its id. setProgress(0, 0, true) shows
                        // an indeterminate bar, because a live stream has no known length.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = new NotificationChannel(channelId, "Radio Record", NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(channel);

                            notificationBuilder = new Notification.Builder(getApplicationContext(), channelId)
                                    .setContentTitle(getString(R.string.app_name))
                                    .setContentText("Recording...")
                                    .setSmallIcon(R.drawable.ic_noti_hd)
                                    .setContentIntent(contentIntent)
                                    .setAutoCancel(false).setProgress(0, 0, true)
                                    .addAction(new Notification.Action.Builder(Icon.createWithResource(getApplicationContext(), R.drawable.ic_media_stop), "STOP", stopRecording).build());

                            // Both branches use notification id 2, and stopForeground(true) in
                            // stopRecording removes that notification.
                            startForeground(2, notificationBuilder.build());
                        } else {
                            // Below API 26 there are no channels, so the compat builder ignores
                            // channelId.
                            compatBuilder = new NotificationCompat.Builder(this, channelId).setContentTitle(getString(R.string.app_name)).setContentText("Recording...")
                                    .setSmallIcon(R.drawable.ic_noti_hd).setContentIntent(contentIntent).setAutoCancel(false).setProgress(0, 0, true).addAction(R.drawable.ic_media_stop, "STOP", stopRecording);
                            startForeground(2, compatBuilder.build());
                        }
                    }
                }

            } else {
                ToastHelper.show(getApplicationContext(), "Record failed, please try again.");
                stopSelf();
            }
        } else {
            ToastHelper.show(getApplicationContext(), "Record already started!");
        }
    }

    /**
     * Clearing isRecording ends RecordThread's loop after its current read. Closing streamInput
     * lets a read that is still waiting on the network end. stopForeground(true) removes the
     * notification and runs even when recording never started.
     */
    public void stopRecording() {
        try {
            isRecording = false;
            if (streamInput != null) {
                streamInput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        // Reached through stopSelf whichever thread called it. The recording is stopped before the
        // broadcast goes out.
        stopRecording();
        sendStateBroadcast();
    }
}
