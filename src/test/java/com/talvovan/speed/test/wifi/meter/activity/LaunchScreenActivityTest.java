/*
 * Checks LaunchScreenActivity through PREFS and the default preferences. Without premium, the
 * failed ad leads straight to PreScreenActivity and the splash finishes; the launch count rises
 * and every third launch carries Prem=true. With premium, the splash waits six seconds and shows
 * no ad. notification_state starts DataService, or stops it and cancels its notification.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvovan.speed.test.wifi.meter.service.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * PREFS is where the splash keeps launch and premium, and the tests read and write it
     * directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

    /**
     * idle() runs only the tasks that are due now, not delayed ones, and
     * premiumWaitsSixSecondsWithoutAnAd relies on that.
     */
    private LaunchScreenActivity launch() {
        LaunchScreenActivity splash = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return splash;
    }

    @Test
    public void withoutPremiumTheFailedAdOpensPreScreenAndEveryThirdLaunchCarriesPrem() {
        LaunchScreenActivity splash = launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PreScreenActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so a missing extra would also fail the check.
        assertFalse(next.getBooleanExtra("Prem", true));
        assertEquals(1, prefs.getInt("launch", 0));
        assertTrue(splash.isFinishing());

        // The second launch; the third one below must carry Prem=true with the count at 3.
        launch();
        Intent third = shadowOf(launch()).getNextStartedActivity();
        assertTrue(third.getBooleanExtra("Prem", false));
        assertEquals(3, prefs.getInt("launch", 0));
    }

    @Test
    public void premiumWaitsSixSecondsWithoutAnAd() {
        // commit() writes synchronously, so the splash reads premium as true when it is created.
        prefs.edit().putBoolean("premium", true).commit();
        LaunchScreenActivity splash = launch();
        // Nothing has started after idle(), so the handover is delayed rather than immediate.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the clock by 6000 ms reaches the delay, and the splash opens its next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertFalse(shadowOf(splash).getNextStartedActivity().getBooleanExtra("Prem", true));
    }

    @Test
    public void notificationStateStartsOrStopsDataService() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_state", true).commit();
        launch();
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_state", false).commit();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 1 is posted first, so the launch with notification_state false
        // must cancel it.
        manager.notify(1, new Notification());
        launch();
        assertNull(shadowOf(manager).getNotification(1));
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The start from the first launch was already taken at the earlier check, so no new start
        // may be queued by the second launch.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
