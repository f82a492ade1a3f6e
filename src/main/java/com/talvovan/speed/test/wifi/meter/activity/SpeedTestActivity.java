package com.talvovan.speed.test.wifi.meter.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The speed-test screen; its own screen is not part of this code.
 */
public class SpeedTestActivity extends AppCompatActivity {
}
