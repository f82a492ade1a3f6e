package com.talvovan.speed.test.wifi.meter.activity;

import java.util.Calendar;

/**
 * A span of time between two instants given in ms.
 */
class DateRange {
    Calendar start = Calendar.getInstance();
    Calendar end = Calendar.getInstance();

    DateRange(long start, long end) {
        this.start.setTimeInMillis(start);
        this.end.setTimeInMillis(end);
    }
}
