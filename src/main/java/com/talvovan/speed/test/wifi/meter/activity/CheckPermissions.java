/*
 * Checks READ_PHONE_STATE on create: when it is already granted, it opens InstalledAppListActivity
 * and finishes straight away; otherwise it requests the permission and waits for
 * onRequestPermissionsResult. A grant there opens the list in the same way, while a refusal only
 * finishes. Every path that gets an answer ends in finish(), so this screen never stays behind the
 * list.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Gets READ_PHONE_STATE, which InstalledAppListActivity needs for mobile usage, then opens it.
 */
public class CheckPermissions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            openAppList();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as a refusal, so the list is not opened.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openAppList();
        } else {
            finish();
        }
    }

    private void openAppList() {
        startActivity(new Intent(this, InstalledAppListActivity.class));
        // Finishing after the start keeps this screen out of the back stack, so Back from the list
        // does not return here.
        finish();
    }
}
