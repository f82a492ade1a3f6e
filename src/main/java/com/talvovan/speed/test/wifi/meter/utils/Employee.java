package com.talvovan.speed.test.wifi.meter.utils;

/**
 * One saved speed test: a row of table employees, in its column order.
 */
public class Employee {
    private final int id;
    private final String date;
    private final String download;
    private final String upload;

    public Employee(int id, String date, String download, String upload) {
        this.id = id;
        this.date = date;
        this.download = download;
        this.upload = upload;
    }

    public String getDate() {
        return date;
    }

    public String getDownload() {
        return download;
    }

    public String getUpload() {
        return upload;
    }
}
