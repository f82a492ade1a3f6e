/*
 * Drives the traffic service tick by tick with controlled byte counters. The setup makes Wi-Fi
 * active with SSID Home at 54 Mbps, starts the service and ends its own polling thread, so only
 * the test's direct getData calls change the counters. Each test moves the counters with sample,
 * calls getData, and reads the daily totals in the TODAY_DATA preferences, the foreground
 * notification or the month archive. Other tests cover the thread ending on destroy, and the CLOSE
 * action together with the settings switch that turns the notification back on.
 */
package com.talvovan.speed.test.wifi.meter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talvovan.speed.test.wifi.meter.R;
import com.talvovan.speed.test.wifi.meter.activity.SettingsActivity;
import com.talvovan.speed.test.wifi.meter.utils.RetrieveData;
import com.talvovan.speed.test.wifi.meter.utils.StoredData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    /**
     * One mebibyte, 1 048 576 bytes, used to build tick sizes and expected totals.
     */
    private static final int MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences today = app.getSharedPreferences(DataService.TODAY_DATA, Context.MODE_PRIVATE);
    private ServiceController<DataService> controller;
    private DataService service;
    /**
     * Running totals handed to the traffic counters; they start at 1000, and sample adds its
     * deltas to them.
     */
    private int rx = 1000, tx = 1000;

    @Before
    public void startServiceAndStopItsPollingThread() throws InterruptedException {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("Home");
        shadowOf(wifiInfo).setLinkSpeed(54);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Sets both counters to 1000 before the service starts, so its first reading has a known
        // base.
        sample(0, 0);
        RetrieveData.findData();
        // Flags 0 and start id 1; the service's polling thread starts here.
        controller = Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        service = controller.get();
        // The polling loop runs while its thread keeps its name: after the rename it ends, at most
        // after one tick that samples no new bytes, so the test's own ticks don't race with it.
        service.dataThread.setName("stopped");
        // Waits until the polling loop has returned, so no background tick overlaps the test's
        // calls.
        service.dataThread.join();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    private void setNetwork(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void sample(int download, int upload) {
        // The compound assignment also stores the new total in the field, so the next sample
        // builds on it.
        ShadowTrafficStats.setTotalRxBytes(rx += download);
        ShadowTrafficStats.setTotalTxBytes(tx += upload);
    }

    @Test
    public void aTickAddsTheSampleToTodaysTotalOfTheActiveNetworkAndShowsIt() {
        // A tick of 1 MB down and 0.5 MB up, 1 572 864 bytes in all, made while Wi-Fi is active.
        sample(MB, MB / 2);
        service.getData();
        // The whole tick, down plus up, goes to the Wi-Fi total, while the mobile total stays at
        // 0.
        assertEquals(3 * MB / 2, today.getLong("WIFI_DATA", -1));
        assertEquals(0, today.getLong("MOBILE_DATA", -1));

        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // The title joins the tick's 1.5 MB as a rate with the SSID and link speed.
        assertEquals("Speed 1.5 MB/s Home 54 Mbps", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
        // 1536 bytes down on the mobile network, whose name comes from the telephony operator.
        sample(1536, 0);
        service.getData();
        assertEquals(3 * MB / 2, today.getLong("WIFI_DATA", -1));
        assertEquals(1536, today.getLong("MOBILE_DATA", -1));
        // The notification is built before the tick's bytes are added, so it shows the totals so far.
        View view = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        // 1536 bytes render as "1 KB/s", so the KB figure is whole, while 1.5 MB keeps its
        // decimal.
        assertEquals("Speed 1 KB/s Carrier", ((TextView) view.findViewById(R.id.speed_text)).getText().toString());
        // Shows Mobile: 0MB although 1536 bytes were just stored.
        assertEquals("Wifi: 1.5MB   Mobile: 0MB", ((TextView) view.findViewById(R.id.wifi_speed_text)).getText().toString());
        // The download window keeps WINDOW entries, with this tick's 1536 bytes last.
        assertEquals(StoredData.WINDOW, StoredData.downloadList.size());
        assertEquals(1536L, (long) StoredData.downloadList.get(StoredData.WINDOW - 1));

        // No active network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sample(100, 0);
        service.getData();
        // The sum is unchanged, so a tick with no network adds its 100 bytes to neither total.
        assertEquals(3 * MB / 2 + 1536, today.getLong("WIFI_DATA", 0) + today.getLong("MOBILE_DATA", 0));
        // The title keeps the space after the rate but names no network.
        assertEquals("Speed 100 B/s ", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aNewDayArchivesYesterdaysTotalsAndStartsAgain() throws Exception {
        // Seeds a past date with totals 5 and 7 so that the next tick sees a new day.
        today.edit().putString("today_date", "01.01.2026").putLong("WIFI_DATA", 5).putLong("MOBILE_DATA", 7).commit();
        sample(100, 0);
        service.getData();
        // The old totals are archived as JSON in MONTH_DATA under the old date string.
        JSONObject archived = new JSONObject(app.getSharedPreferences(DataService.MONTH_DATA, Context.MODE_PRIVATE).getString("01.01.2026", "{}"));
        assertEquals(5, archived.getLong("WIFI_DATA"));
        assertEquals(7, archived.getLong("MOBILE_DATA"));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), today.getString("today_date", ""));
        // The new day starts at 0 on Wi-Fi, and the rollover tick's 100 bytes are not added.
        assertEquals(0, today.getLong("WIFI_DATA", 0));
    }

    @Test
    public void destroyingTheServiceEndsItsPollingThread() throws InterruptedException {
        // Ends the service from setup so that a fresh one can be started here.
        controller.destroy();
        ServiceController<DataService> again = Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        // Kept before destroy so that the thread can still be checked afterwards.
        Thread polling = again.get().dataThread;
        again.destroy();
        // Allows up to 3 s for the loop to notice the destroy and return.
        polling.join(3000);
        assertFalse(polling.isAlive());
    }

    @Test
    public void closeTurnsTheNotificationOffAndTheSwitchTurnsItOn() {
        // A tick posts the notification under id 1.
        service.getData();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(1));
        // The CLOSE action, delivered as start id 2.
        controller.withIntent(new Intent(app, DataService.class).setAction("CLOSE")).startCommand(0, 2);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification_state", true));
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(manager).getNotification(1));
        // While notification_state is false, a tick posts no notification.
        service.getData();
        assertNull(shadowOf(manager).getNotification(1));

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((SwitchCompat) settings.findViewById(R.id.notification_switch)).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification_state", false));
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
