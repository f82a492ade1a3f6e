/*
 * Turns raw receive and transmit byte counts into megabytes (bytes / 1024*1024) and gigabytes
 * (megabytes / 1000), and formats each pair as "MB/GB" with at most two decimals.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import java.text.DecimalFormat;

class TrafficTotals {

    /**
     * Receive and transmit bytes
     */
    public long rxBytes = 0;
    public long txBytes = 0;

    private final int mb = 1024 * 1024;
    final DecimalFormat dec = new DecimalFormat("#.##");


    public float getRxMegabytes() {
        return ((float) this.rxBytes / this.mb);
    }

    public float getRxGigabytes() {
        return getRxMegabytes() / 1000;
    }

    public float getTxMegabytes() {
        return ((float) this.txBytes / this.mb);
    }

    public float getTxGigabytes() {
        return getTxMegabytes() / 1000;
    }

    public String displayRxOutput() {
        // Example: rxBytes 2,097,152 is 2 MB and 0.002 GB, and "#.##" rounds the latter away,
        // giving "2/0".
        return dec.format(getRxMegabytes()) + "/" + dec.format(getRxGigabytes());
    }

    public String displayTxOutput() {
        return dec.format(getTxMegabytes()) + "/" + dec.format(getTxGigabytes());
    }

}
