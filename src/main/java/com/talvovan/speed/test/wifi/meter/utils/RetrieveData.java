/*
 * Turns the device-wide cumulative byte counters into per-call deltas, keeping the last readings
 * in static fields shared by every caller.
 */
package com.talvovan.speed.test.wifi.meter.utils;

import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.List;

public class RetrieveData {
    static long totalDownload = 0;
    static long totalUpload = 0;

    public static List<Long> findData() {
        List<Long> info = new ArrayList<Long>();


        // A zero baseline is read fresh, so the first call returns 0 for both directions; e.g. a
        // later reading of 12,048 against a baseline of 10,000 gives 2,048.
        if (totalDownload == 0) {
            totalDownload = TrafficStats.getTotalRxBytes();
        }
        if (totalUpload == 0) {
            totalUpload = TrafficStats.getTotalTxBytes();
        }

        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long currentDownload = totalRxBytes - totalDownload;
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        long currentUpload = totalTxBytes - totalUpload;

        totalDownload = totalRxBytes;
        totalUpload = totalTxBytes;
        info.add(currentDownload);
        info.add(currentUpload);

        return info;
    }
}
