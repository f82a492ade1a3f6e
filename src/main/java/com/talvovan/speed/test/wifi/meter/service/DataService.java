/*
 * Runs as a sticky foreground service whose background thread, about once a second, reads the
 * bytes moved since its last tick, shows them as a speed in a custom notification, and adds them
 * to per-day wifi or mobile totals in private preferences. onStartCommand seeds the stored date
 * and builds the media session that the notification style uses. It starts the thread only while
 * the static service_status flag is false, and onDestroy clears that flag and ends the loop. When
 * the date changes, the finished day's totals move to the monthly preferences as a JSON string
 * keyed by that day's date. A CLOSE action, sent by the notification's close button or when the
 * notification is dismissed, turns notifications off and stops the service.
 */
package com.talvovan.speed.test.wifi.meter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.talvovan.speed.test.wifi.meter.R;
import com.talvovan.speed.test.wifi.meter.activity.HomeActivity;
import com.talvovan.speed.test.wifi.meter.activity.PreScreenActivity;
import com.talvovan.speed.test.wifi.meter.utils.NetworkUtil;
import com.talvovan.speed.test.wifi.meter.utils.RetrieveData;
import com.talvovan.speed.test.wifi.meter.utils.StoredData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class DataService extends Service {
    private static final String default_notification_channel_id = "default";
    /**
     * Its name doubles as the loop's run flag: the loop polls while the name is still the one
     * given at start, and onDestroy renames it to end the loop.
     */
    Thread dataThread;
    NotificationCompat.Builder mBuilder;
    int nid = 5000;
    /**
     * Every tick reposts under this ID, so the notification is replaced in place.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Static switch checked each tick before showNotification; the daily totals are still recorded
     * when it is false.
     */
    public static boolean notification_status = true;
    public static final String TODAY_DATA = "todaydata";
    public static final String MONTH_DATA = "monthdata";

    /**
     * Static, so it outlives a single start command: it stays true from the thread's launch until
     * onDestroy, which keeps repeated start commands from launching a second polling thread.
     */
    public static boolean service_status = false;

    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    RemoteViews smallViews;
    RemoteViews bigViews;
    Bitmap bitmap;

    NotificationManager mNotificationManager;
    MediaSessionCompat mMediaSession;

    @Override
    public void onCreate() {
        super.onCreate();


        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        try {
            // A sticky restart can pass a null intent, and a plain start has no action; either
            // case throws NullPointerException here, which is caught so the rest of the setup
            // still runs.
            String action = intent.getAction();
            if (action.equals("CLOSE"))
                close(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Create a new MediaSession, releasing the one an earlier start command made
        if (mMediaSession != null) mMediaSession.release();
        mMediaSession = new MediaSessionCompat(getApplicationContext(), "Speed Test");
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0, 0)
                .build());


        SharedPreferences todaydata = getSharedPreferences(TODAY_DATA, MODE_PRIVATE);
        // The date key is seeded only when it is absent, so getData's first tick compares against
        // a real date rather than its "empty" default, and an existing day's totals are kept.
        if (!todaydata.contains("today_date")) {
            SharedPreferences.Editor todayEditor = todaydata.edit();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            todayEditor.putString("today_date", df.format(calendar.getTime()));
            todayEditor.apply();
        }

        if (!service_status) {


            service_status = true;
            dataThread = new Thread(new MyThreadClass(startId));
            dataThread.setName("showNotification");
            dataThread.start();
            // StoredData.setZero runs only while isSetData is false; storedData shifts the history
            // lists only once that flag is true.
            if (!StoredData.isSetData)
                StoredData.setZero();


        }

        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the action read above tolerates a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        service_status = false;
        // The polling loop ends once its thread is renamed; the interrupt cuts its wait short.
        if (dataThread != null) {
            dataThread.setName("stopped");
            dataThread.interrupt();
        }
        if (mMediaSession != null) mMediaSession.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Polling loop; it runs until onDestroy renames the thread, and an interrupt is logged.
     */
    final class MyThreadClass implements Runnable {
        int service_id;

        MyThreadClass(int service_id) {
            this.service_id = service_id;
        }

        public void run() {
            // wait needs this object's monitor, so the loop holds it; without the block,
            // wait(1000) would throw IllegalMonitorStateException.
            synchronized (this) {
                // Compares references: the condition holds while the name is still the literal set
                // in onStartCommand, and turns false after onDestroy sets "stopped".
                while (dataThread.getName() == "showNotification") {
                    try {
                        // An interrupt from onDestroy throws here and skips that tick's getData;
                        // the loop then re-checks the name and exits.
                        wait(1000);
                        getData();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Runs once per tick: it takes the bytes moved since the last tick, publishes them to
     * StoredData and the notification, then adds them to today's wifi or mobile total.
     */
    public void getData() {
        List<Long> data;
        long total = 0;
        String connectivityStatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
        // Index 0 is download and index 1 is upload, each in bytes since the previous call, so
        // with one-second ticks their sum reads as bytes per second.
        data = RetrieveData.findData();
        long download = data.get(0);
        long upload = data.get(1);
        total = download + upload;
        storedData(download, upload);
        if (notification_status)
            showNotification(total);
        long mobile = 0, wifi = 0;
        // The whole tick is credited to the current connection type; any other status adds to
        // neither total.
        if (connectivityStatus.equals("wifi_enabled")) {
            wifi = total;
            mobile = 0;
        } else if (connectivityStatus.equals("mobile_enabled")) {
            mobile = total;
            wifi = 0;
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        String current_date = df.format(calendar.getTime());
        SharedPreferences todaydata = getSharedPreferences(TODAY_DATA, MODE_PRIVATE);
        String pref_date = todaydata.getString("today_date", "empty");
        // Same day: the tick is added to the running totals, e.g. a stored WIFI_DATA of 5,000 plus
        // a 2,048-byte wifi tick becomes 7,048.
        if (pref_date.equals(current_date)) {
            long mobileSave = todaydata.getLong("MOBILE_DATA", 0);
            long wifiSave = todaydata.getLong("WIFI_DATA", 0);
            SharedPreferences.Editor editor = todaydata.edit();
            editor.putLong("MOBILE_DATA", (mobileSave + mobile));
            editor.putLong("WIFI_DATA", (wifiSave + wifi));
            editor.apply();
        } else if (!pref_date.equals(current_date)) {
            try {
                JSONObject dataInfo = new JSONObject();
                long fetchWifi = todaydata.getLong("WIFI_DATA", 0);
                dataInfo.put("WIFI_DATA", fetchWifi);
                long fetchMobile = todaydata.getLong("MOBILE_DATA", 0);
                dataInfo.put("MOBILE_DATA", fetchMobile);

                SharedPreferences storeMonth = getSharedPreferences(MONTH_DATA, MODE_PRIVATE);
                SharedPreferences.Editor monthEditor = storeMonth.edit();
                monthEditor.putString(pref_date, dataInfo.toString());
                monthEditor.apply();

                SharedPreferences.Editor editor = todaydata.edit();
                // Clearing drops both totals, so the new day starts from zero; the new date is
                // written in the same commit.
                editor.clear();
                editor.putString("today_date", current_date);
                editor.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and posts the speed notification from this tick's byte total, the network label and
     * today's formatted totals.
     */
    public void showNotification(long total) {
        List<String> info = NetworkUtil.getConnectivityInfo(getApplicationContext());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean dataInfoStatus = preferences.getBoolean("notification_state", true);
        // Once the close button has turned the notification off, no tick posts it again.
        if (!dataInfoStatus) return;
        String wifiMobileData = getWifiMobileData();


        String network_type = "";
        // For wifi the label joins elements 1 and 2 of the connectivity info, for mobile it uses
        // element 1 only, and any other status leaves it blank.
        if (info.get(0).equals("wifi_enabled")) {
            network_type = info.get(1) + " " + info.get(2);
        } else if (info.get(0).equals("mobile_enabled")) {
            network_type = info.get(1);
        }

        DecimalFormat precision = new DecimalFormat("#.##");


        String speedText;
        // Integer division truncates KB, so 1,536 B/s shows as "1 KB/s"; from 1 MiB up, two
        // decimals are kept and trailing zeros dropped, so 3,145,728 shows as "3 MB/s".
        if (total < 1024) {
            speedText = "Speed " + total + " B/s " + network_type;
        } else if (total < 1048576) {
            speedText = "Speed " + total / 1024 + " KB/s " + network_type;
        } else {
            speedText = "Speed " + precision.format(total / 1048576.00) + " MB/s " + network_type;
        }
        Intent intent = new Intent(this, PreScreenActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent1 = new Intent(this, DataService.class);
        intent1.setAction("CLOSE");
        // The same close intent serves both the button and the delete intent, so dismissing the
        // notification also runs close.
        final PendingIntent closeIntent = PendingIntent.getService(this, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);


        bigViews = new RemoteViews(getPackageName(), R.layout.custom_push);
        bigViews.setTextViewText(R.id.speed_text, speedText);
        bigViews.setTextViewText(R.id.wifi_speed_text, wifiMobileData);
        bigViews.setOnClickPendingIntent(R.id.close, closeIntent);

        mBuilder = new NotificationCompat.Builder(DataService.this, "channel_001")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setTicker(speedText)
                .setContentTitle(speedText)
                .setContentText(wifiMobileData).setColorized(true).setColor(Color.parseColor("#222222"))
                .setContentIntent(contentIntent).setSmallIcon(R.drawable.logo_speed).setChannelId("channel_001")
                .setDeleteIntent(closeIntent).setOngoing(false).setCustomContentView(bigViews).setCustomBigContentView(bigViews).setOnlyAlertOnce(true);
        // On Android O and later the channel must exist before posting; creating it again with the
        // same ID on each tick adds no new channel.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "channel_001";
            String channelName = "Speed Test";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(notificationChannel);
            // The media style links to the session built in onStartCommand.
            mBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mMediaSession.getSessionToken()));
        }
        Notification notification = mBuilder.build();
        // Calling startForeground on every tick keeps the service in the foreground with the
        // latest text.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Handles the CLOSE action: the stored false flag stops later ticks from showing the
     * notification, stopping the service leads to onDestroy ending the polling loop, and the
     * current notification is removed.
     */
    private void close(Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("notification_state", false);
        e.apply();


        stopService(intent);

        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Builds an ongoing notification that opens HomeActivity, separate from the speed
     * notification.
     */
    private Notification updateNotification(String progres, String title) {

        PendingIntent resultIntent = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), 0);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle("Activity log")
                .setTicker("Ticker")
                .setContentText("app is running background operations")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(resultIntent)
                .setOngoing(true).build();

        return notification;
    }

    /**
     * Reads today's byte totals and formats each in MB, or in GB from 1,024 MB up, with up to two
     * decimals; e.g. 1,572,864 wifi bytes give "Wifi: 1.5MB  " and 2,147,483,648 mobile bytes give
     * " Mobile: 2GB".
     */
    public String getWifiMobileData() {
        SharedPreferences todaydata = getSharedPreferences(TODAY_DATA, MODE_PRIVATE);
        long mobileSave = todaydata.getLong("MOBILE_DATA", 0);
        long wifiSave = todaydata.getLong("WIFI_DATA", 0);

        DecimalFormat precision = new DecimalFormat("#.##");

        double value_wifi, value_mobile;
        value_wifi = wifiSave / (1024.00 * 1024);
        value_mobile = mobileSave / (1024.00 * 1024);

        String total_mobile_wifi = "";


        if (value_wifi < 1024) {
            total_mobile_wifi += "Wifi" + ": " + precision.format(value_wifi) + "MB  ";
        } else {
            total_mobile_wifi += "Wifi" + ": " + precision.format(value_wifi / 1024.00) + "GB  ";

        }
        if (value_mobile < 1024) {
            total_mobile_wifi += " Mobile" + ": " + precision.format(value_mobile) + "MB";

        } else {
            total_mobile_wifi += " Mobile" + ": " + precision.format(value_mobile / 1024.00) + "GB";

        }


        return total_mobile_wifi;
    }

    /**
     * Always publishes the latest values; once StoredData.isSetData is true, it also drops the
     * oldest entry of each history list and appends the newest, keeping their lengths fixed.
     */
    public void storedData(Long download, Long upload) {
        StoredData.downloadSpeed = download;
        StoredData.uploadSpeed = upload;
        if (StoredData.isSetData) {
            StoredData.downloadList.remove(0);
            StoredData.uploadList.remove(0);
            StoredData.downloadList.add(download);
            StoredData.uploadList.add(upload);
        }

    }
}
