package com.talvovan.speed.test.wifi.meter.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The premium purchase screen; its own screen is not part of this code.
 */
public class PremiumActivity extends AppCompatActivity {
}
