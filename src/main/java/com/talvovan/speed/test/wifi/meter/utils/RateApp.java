package com.talvovan.speed.test.wifi.meter.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Asks the user to rate the app: Rate opens its store page, Close dismisses and finishes the
 * activity.
 */
public class RateApp extends AlertDialog {

    public RateApp(Context context, int i, View v) {
        super(context);
        setTitle("Rate this app");
        setMessage("Enjoying the app? Please rate it.");
        setButton(BUTTON_POSITIVE, "Rate", (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()))));
        setButton(BUTTON_NEGATIVE, "Close", (dialog, which) -> {
            dismiss();
            ((Activity) context).finish();
        });
    }
}
