package com.talvovan.speed.test.wifi.meter.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest speed sample and a window of the last WINDOW samples, kept by DataService.
 */
public class StoredData {
    public static final int WINDOW = 60;
    public static boolean isSetData = false;
    public static long downloadSpeed = 0;
    public static long uploadSpeed = 0;
    public static List<Long> downloadList = new ArrayList<>();
    public static List<Long> uploadList = new ArrayList<>();

    /** Fills both windows with zeros so that each new sample can replace the oldest. */
    public static void setZero() {
        downloadList.clear();
        uploadList.clear();
        for (int i = 0; i < WINDOW; i++) {
            downloadList.add(0L);
            uploadList.add(0L);
        }
        isSetData = true;
    }
}
