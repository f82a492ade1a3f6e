/*
 * Binds one switch to the notification_state flag in the default shared preferences. The switch
 * starts from the stored value, or false when nothing is stored. Each toggle saves the new value
 * and then either starts DataService or stops it and cancels its notification.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.talvovan.speed.test.wifi.meter.R;
import com.talvovan.speed.test.wifi.meter.service.DataService;

/**
 * Holds the switch for the traffic notification: notification_state in the default preferences,
 * read by LaunchScreenActivity and DataService.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SwitchCompat notificationSwitch = findViewById(R.id.notification_switch);
        notificationSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification_state", false));
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // apply() updates the in-memory preferences at once, so a DataService started on the
            // next line already reads the new value.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification_state", isChecked).apply();
            // Starts or stops the service as LaunchScreenActivity does.
            if (isChecked) {
                startService(new Intent(this, DataService.class));
            } else {
                // The service is stopped and its notification is also cancelled by
                // DataService.NOTIFICATION_ID, so no traffic notification stays on screen after
                // the switch is turned off.
                stopService(new Intent(this, DataService.class));
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DataService.NOTIFICATION_ID);
            }
        });
    }
}
