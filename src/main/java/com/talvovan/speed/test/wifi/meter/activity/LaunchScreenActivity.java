/*
 * Acts as a splash screen: it first starts or stops DataService to match the notification setting,
 * then moves on to PreScreenActivity. Non-premium users go through AdJavHelper's interstitial,
 * whose callback continues the launch. Premium users wait a fixed six seconds. startChooseScreen
 * counts launches and passes a "Prem" flag that is forced true on every third launch.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.talvovan.speed.test.wifi.meter.R;
import com.talvovan.speed.test.wifi.meter.service.DataService;

import internet.speed.test.wifi.meter.utils.AdJavHelper;

public class LaunchScreenActivity extends AppCompatActivity {
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // The notification setting is read from the default preferences, while the premium flag
        // and launch counter live in the separate "PREFS" file.
        final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences prefs = this.getSharedPreferences("PREFS", Context.MODE_PRIVATE);


        // If starting or stopping the service fails, the exception is only printed and the launch
        // carries on.
        try {
            if (defaultPreferences.getBoolean("notification_state", false)) {
                startService(new Intent(LaunchScreenActivity.this, DataService.class));
            } else {
                stopService(new Intent(LaunchScreenActivity.this, DataService.class));
                NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes the service's notification when the setting is off.
                manager.cancel(DataService.NOTIFICATION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!prefs.getBoolean("premium", false)) {


            // The helper's boolean reaches startChooseScreen as hasPassedAd, which decides "Prem"
            // on launches that are not multiples of three.
            AdJavHelper.INSTANCE.showInterWhenLoaded(LaunchScreenActivity.this, fromAd -> startChooseScreen(fromAd));


        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startChooseScreen(false);
                }
            }, 6000);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash screen left within the delay opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startChooseScreen(boolean hasPassedAd) {
        Intent intent = new Intent(LaunchScreenActivity.this, PreScreenActivity.class);

        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("launch", sharedPreferences.getInt("launch", 0) + 1);
        editor.apply();

        // After incrementing, launch counts 3, 6 and 9 set "Prem" to true whatever the ad result;
        // count 4 passes hasPassedAd instead.
        if ((sharedPreferences.getInt("launch", 0) % 3) == 0) {
            intent.putExtra("Prem", true);
        }else{
            intent.putExtra("Prem", hasPassedAd);
        }

        startActivity(intent);
        // Finishing removes the splash, so going back from PreScreenActivity does not return to
        // it.
        finish();
    }
}
