/*
 * Covers the rating prompt shown from the home screen. With a network, Rate.Show opens a RateApp
 * dialog in DialogTheme: its positive button opens the store page and leaves the activity running,
 * while its negative button finishes the activity. With no active network, Rate.Show finishes the
 * activity directly.
 */
package com.talvovan.speed.test.wifi.meter.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talvovan.speed.test.wifi.meter.R;
import com.talvovan.speed.test.wifi.meter.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    @Test
    public void onlineShowsTheRatingDialogWhoseButtonsRateOrClose() {
        Activity activity = Robolectric.setupActivity(HomeActivity.class);
        Rate.Show(activity, 0, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof RateApp && dialog.isShowing());
        // The dialog window's animations come from DialogTheme.
        assertEquals(R.style.DialogTheme, dialog.getWindow().getAttributes().windowAnimations);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the started activity is read.
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // A market URI holding the app's package id.
        assertEquals("market://details?id=com.talvovan.speed.test.wifi.meter", store.getDataString());
        assertFalse(activity.isFinishing());

        // A second dialog is shown so that the negative button can be tested.
        Rate.Show(activity, 0, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineFinishesTheActivity() {
        Activity activity = Robolectric.setupActivity(HomeActivity.class);
        // A null active network counts as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Rate.Show(activity, 0, null);
        // Finishing follows at once, with no looper idle.
        assertTrue(activity.isFinishing());
    }
}
