/*
 * Reads the download and upload string extras from the starting intent and shows each after its
 * label. A missing extra shows as the label followed by null, because Java string concatenation
 * turns null into "null".
 */
package com.talvovan.speed.test.wifi.meter.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvovan.speed.test.wifi.meter.R;

/**
 * Shows one saved speed test's download and upload, as SpeedTestResult passes them.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ((TextView) findViewById(R.id.download)).setText("Download: " + getIntent().getStringExtra("download"));
        ((TextView) findViewById(R.id.upload)).setText("Upload: " + getIntent().getStringExtra("upload"));
    }
}
