package com.talvovan.speed.test.wifi.meter.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The first screen after the splash; its own screen is not part of this code.
 */
public class PreScreenActivity extends AppCompatActivity {
}
