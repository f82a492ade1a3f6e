/*
 * Checks the bottom bar on four screens. For each screen and each of its four buttons, a fresh
 * activity is set up and the button is clicked. The test then expects the matching target screen
 * to start, the current screen to finish, and the bottom_clicks count in PREFS to rise by exactly
 * one.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.INetworkStatsService;

import com.talvovan.speed.test.wifi.meter.R;

import netstats.NetworkStatsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    @Test
    public void eachScreensBottomBarOpensTheFourScreensAndCountsTheClicks() {
        // Registers NetworkStatsStandIn's service as the netstats binder, so screens that query
        // network stats during setup get answers.
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, new NetworkStatsStandIn().service());
        int[] buttons = {R.id.bottom_nav_view_speedometer, R.id.bottom_nav_view_history, R.id.bottom_nav_view_tools, R.id.bottom_nav_view_settings};
        Class<?>[] targets = {SpeedTestActivity.class, SpeedTestResult.class, ToolsActivity.class, SettingsActivity.class};
        // targets[i] is the screen that buttons[i] must open, whichever of these screens hosts the
        // bar.
        Class<?>[] screens = {SpeedTestResult.class, ToolsActivity.class, WhoUseMyWifiActivity.class, InstalledAppListActivity.class};
        // clicks is never reset between screens, because the count is kept in PREFS across
        // activities. After the 4 × 4 = 16th click it must read 16.
        int clicks = 0;
        for (Class<?> screen : screens) {
            for (int i = 0; i < buttons.length; i++) {
                Activity activity = Robolectric.setupActivity(screen.asSubclass(Activity.class));
                activity.findViewById(buttons[i]).performClick();
                assertEquals(screen + " tab " + i, targets[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                assertTrue(activity.isFinishing());
                assertEquals(++clicks, activity.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getInt("bottom_clicks", 0));
            }
        }
    }
}
