package com.talvovan.speed.test.wifi.meter.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The speed-test home and graph screen; its own screen is not part of this code.
 */
public class HomeActivity extends AppCompatActivity {
}
