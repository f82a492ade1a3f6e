/*
 * Plain holder for one day's date plus its wifi, mobile and total usage strings.
 */
package com.talvovan.speed.test.wifi.meter.utils;

import android.content.Context;

public class DataInfo {
    public String date;
    public String wifi;
    public String mobile;
    public String total;
    Context context;
}
