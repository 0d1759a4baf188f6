/*
 * Plays a radio item as a foreground service. A play intent carries the item, quality and type,
 * and logs a select-content analytics event. When the device is connected without a VPN, the
 * service posts a notification with a STOP action and asks the server for the stream link through
 * the app's Volley queue. The JSON reply gives the link, user agent and referer to the
 * RadioPlayer, and once playback starts the notification loses its progress bar and gains a RECORD
 * action that hands the item and link to MyService3. A bad reply, network error or player error
 * stops the service, and onDestroy cancels the pending request, releases the player and broadcasts
 * the "radio" action.
 */
package net.hd.streamz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.quarivex.hdplayer.player.PlayerListener;
import com.quarivex.hdplayer.player.RadioPlayer;

/**
 * Foreground service that plays a radio stream
 */
public class My2 extends Service implements PlayerListener {

    /**
     * Copied from each play intent, defaulting to 0, and sent as query parameters after the item
     * id.
     */
    private int quality = 0,type = 0;
    /**
     * Built once in onCreate, it re-enters this service with action "record"; it is attached to
     * the notification only after playback has started.
     */
    private PendingIntent recordIntent;
    /**
     * Static, so it outlives a single service instance; each play intent replaces it, and the
     * record branch reads it.
     */
    public static MediaItem currentItem;

    /**
     * Only one of these two builders is filled per startPlayback, depending on API level;
     * onPlaybackStarted adds to that same builder and reposts it, so it relies on startPlayback
     * having run first.
     */
    private Notification.Builder builder;
    private NotificationCompat.Builder compatBuilder;
    private NotificationManager notificationManager;
    /**
     * Broadcast Action
     */
    static String broadcastAction = "radio";

    /**
     * Created in onCreate and set to null by releasePlayer.
     */
    private RadioPlayer player;
    /**
     * Holds the stream URL from the last successful server reply and stays empty until then, so it
     * is what the RECORD action passes on.
     */
    private String link="";


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Action "stop" comes from the notification's STOP button and "record" from its RECORD
        // button. Any other intent is a new play request carrying "data", "quality" and "type"
        // extras. A restart after the process was killed brings a null intent, which stops too.
        if (intent == null || intent.getAction()!=null && intent.getAction().equals("stop")) {
            My2.this.stopSelf();
        } else if (intent.getAction()!=null && intent.getAction().equals("record")) {
            // MyService3 receives the current item together with the link already resolved for it.
            Intent in = new Intent(getApplicationContext(), MyService3.class);
            in.putExtra("data", currentItem);
            in.putExtra("link", link);
            startService(in);
            broadcastState();
        }else {
            try {
                // A missing "data" extra leaves currentItem null, so getId below throws
                // NullPointerException and the catch stops the service.
                currentItem = (MediaItem) intent.getSerializableExtra("data");
                quality = intent.getIntExtra("quality", 0);
                type = intent.getIntExtra("type", 0);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentItem.getId()));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentItem.getName());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RADIO");
                bundle.putString("player", "HD STREAMZ PLAYER (RADIO)");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // With no connection, or with a VPN active, this intent does nothing further: no
                // notification is posted and no request is sent.
                if (Utils.isConnectedWithoutVpn(getApplicationContext()))
                    startPlayback();
            }catch(NullPointerException e){
                My2.this.stopSelf();
            }
        }
        // For apps targeting current SDKs the base class returns START_STICKY, so the system may
        // restart the service with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInit.init();
        player=new RadioPlayer(getApplicationContext());
        // Registering the service routes the player's error and playback-started callbacks to the
        // methods below.
        player.setListener(this);
        Intent intent = new Intent(this, My2.class);
        intent.setAction("record");
        recordIntent=PendingIntent.getService(this,0,intent,0);
    }
    /**
     * Broadcast current state change
     */
    private void broadcastState() {
        // Receivers get only the "radio" action, with no extras attached.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(broadcastAction);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Service lifecycle method. Release resources and
     * broadcast the new state.
     */
    @Override
    public void onDestroy() {
        // A link request still pending is dropped with the player.
        ((HDApp) getApplication()).getRequestQueue().cancelAll(this);
        releasePlayer();
        broadcastState();
    }

    private void releasePlayer() {
        // Whether or not it is playing: after a stream ended it is not, and it still goes.
        if (player != null) {
            player.release();
            player = null;
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startPlayback() {
        AppInit.init();
        // Any running MyService3 is stopped before the new item plays.
        stopService(new Intent(getApplicationContext(),MyService3.class));
        Intent intent = new Intent(this, Main.class);
        // With CLEAR_TOP and SINGLE_TOP, tapping the notification returns to an existing Main
        // instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Intent stop=new Intent(this,My2.class);
        stop.setAction("stop");
        // Tapping STOP re-enters onStartCommand with action "stop".
        PendingIntent stopIntent = PendingIntent.getService(this, 0, stop, 0);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		/*
		 * This notification can't be swiped away while the service
		 * runs in the foreground.
		 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The compat builder below uses the same channel id; channels are only created on API
            // 26 and later.
            String NOTIFICATION_CHANNEL_ID = "hdStreamz.RADIO";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Radio Player", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("You're listening to \"" + currentItem.getName()+"\"")
                .setStyle(new Notification.BigTextStyle()
                    .bigText("You're listening to \"" + currentItem.getName()+"\""))
                .setSmallIcon(R.drawable.ic_noti_hd)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setProgress(0,0,true)
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(getApplicationContext(), R.drawable.ic_media_stop),"STOP",stopIntent).build())
                    ;
            // Id 1 is reused by onPlaybackStarted, so its notify call replaces this notification
            // in place.
            Notification notification = builder.build();
            startForeground(1, notification);
        } else {
            compatBuilder = new NotificationCompat.Builder(this,"hdStreamz.RADIO")
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("You're listening to \"" + currentItem.getName()+"\"")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText("You're listening to \"" + currentItem.getName()+"\""))
                    .setSmallIcon(R.drawable.ic_noti_hd)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setProgress(0,0,true)
                    .addAction(R.drawable.ic_media_stop,"STOP",stopIntent)
            ;
            Notification notification = compatBuilder.build();
            startForeground(1, notification);
        }

        // The item id is appended directly after the server URL, followed by quality and type; for
        // id 42, quality 1 and type 0 the request goes to url + "42&quality=1&type=0".
        String url = Utils.buildServerUrl(2);
        StringRequest request = new StringRequest(
                Request.Method.GET, url+currentItem.getId()+"&quality="+quality+"&type="+type,
                response -> {
                    try {
                        JSONObject res = new JSONObject(response);
                        // Any status other than "ok" is treated as no data; a missing key makes
                        // getString throw JSONException, which the catch below handles the same
                        // way.
                        if (res.getString("status").equals("ok")) {
                            JSONObject obj = res.getJSONObject("data");
                            link = obj.getString("link");
                            String ua = obj.getString("ua");
                            String ref = obj.getString("ref");
                            Map<String, String> reqHeaders = new HashMap<>();
                            // An empty ua or ref adds no header, while ua is still passed to load
                            // on its own.
                            if (!TextUtils.isEmpty(ua))
                                reqHeaders.put("user-agent", ua);
                            if (!TextUtils.isEmpty(ref))
                                reqHeaders.put("referer", ref);

                            // Both an empty link and the text "null", which org.json returns for a
                            // JSON null, mean there is no stream.
                            if (link.equals("") || link.equals("null")) {
                                My2.this.stopSelf();
                                Toast.makeText(getApplicationContext(), getString(R.string.no_data_found_tap), Toast.LENGTH_LONG).show();
                            } else
                                player.load(Uri.parse(link),ua, reqHeaders);
                        } else{
                            My2.this.stopSelf();
                            Toast.makeText(getApplicationContext(),getString(R.string.no_data_found_tap),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        My2.this.stopSelf();
                        Toast.makeText(getApplicationContext(),getString(R.string.no_data_found_tap),Toast.LENGTH_LONG).show();
                    }
                }, error -> {
            // A network or HTTP failure shows the connection-error message rather than the no-data
            // one.
            My2.this.stopSelf();
                    Toast.makeText(getApplicationContext(),getString(R.string.conn_error),Toast.LENGTH_LONG).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // The header name is decoded from Constants at request time, and the value comes
                // from Utils for this app's context.
                headers.put(new String(Base64.decode(Constants.decode(Constants.encodedHeaderName), Base64.NO_WRAP)), Utils.getValidSignatureHash(My2.this.getApplicationContext()));
                return headers;
            }
        };
        RequestQueue queue = ((HDApp) getApplication()).getRequestQueue();
        // With caching off, every play asks the server again for a fresh link.
        request.setShouldCache(false);
        // The tag lets onDestroy cancel this request through cancelAll(this).
        request.setTag(this);
        queue.add(request);
    }

    @Override
    public void onPlayerError(RadioPlayer player, Exception e) {
        // stopSelf leads to onDestroy, which releases the player and broadcasts the new state.
        My2.this.stopSelf();
        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPlayerReady(RadioPlayer player) {
    }

    @Override
    public void onPlaybackStarted(RadioPlayer player) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A max of 0 with indeterminate false removes the spinning bar shown since
            // startPlayback, and the added RECORD action appears next to STOP.
            builder.addAction(new Notification.Action.Builder(Icon.createWithResource(getApplicationContext(), R.drawable.ic_record),"RECORD",recordIntent).build()).setProgress(0,0,false);
            notificationManager.notify(1, builder.build());
        } else {
            compatBuilder.addAction(R.drawable.ic_record,"RECORD",recordIntent).setProgress(0,0,false);
            notificationManager.notify(1,compatBuilder.build());
        }
    }
}
