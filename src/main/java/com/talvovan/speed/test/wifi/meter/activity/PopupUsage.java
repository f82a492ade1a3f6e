package com.talvovan.speed.test.wifi.meter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import io.alterac.blurkit.BlurLayout;

/**
 * Popup with one uid's received and sent totals over Wi-Fi and over mobile, shown over the blur
 * layout, which it hides again when closed.
 */
class PopupUsage {
    private final Activity activity;
    private final BlurLayout blurLayout;

    PopupUsage(Activity activity, BlurLayout blurLayout) {
        this.activity = activity;
        this.blurLayout = blurLayout;
    }

    void ShowPopup(int uid) {
        TrafficTotals wifi = readTotals(ConnectivityManager.TYPE_WIFI, "", uid);
        // From Android 10 only privileged apps may read the subscriber id; null asks for every
        // mobile network.
        String subscriberID = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId() : null;
        TrafficTotals mobile = readTotals(ConnectivityManager.TYPE_MOBILE, subscriberID, uid);
        new AlertDialog.Builder(activity)
                .setTitle("Data usage (MB/GB)")
                .setMessage("Wi-Fi received: " + wifi.displayRxOutput() + "\nWi-Fi sent: " + wifi.displayTxOutput()
                        + "\nMobile received: " + mobile.displayRxOutput() + "\nMobile sent: " + mobile.displayTxOutput())
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> blurLayout.setVisibility(View.GONE))
                .show();
    }

    /** Sums the uid's received and sent bytes over every bucket of its whole history. */
    private TrafficTotals readTotals(int networkType, String subscriberID, int uid) {
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) activity.getSystemService(Context.NETWORK_STATS_SERVICE);
        NetworkStats networkStats = networkStatsManager.queryDetailsForUid(networkType, subscriberID, 0, System.currentTimeMillis(), uid);
        TrafficTotals trafficTotals = new TrafficTotals();
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);
            trafficTotals.rxBytes += bucket.getRxBytes();
            trafficTotals.txBytes += bucket.getTxBytes();
        }
        networkStats.close();
        return trafficTotals;
    }
}
