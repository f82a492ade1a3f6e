package com.talvovan.speed.test.wifi.meter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.talvovan.speed.test.wifi.meter.activity.LaunchScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start (the README's start command): runs LaunchScreenActivity under Robolectric, the
 * app's host here, until the splash hands over, and prints where it went.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        LaunchScreenActivity splash = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Opened " + next.getComponent().getClassName()
                + " with Prem=" + next.getBooleanExtra("Prem", false)
                + ", launch " + splash.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getInt("launch", 0));
    }
}
