package com.talvovan.speed.test.wifi.meter.activity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One installed app in InstalledAppListActivity's list, with the received bytes last shown for it.
 */
class ApplicationItem {
    String packageName;
    String appLabel;
    int uid;
    long installTime;
    long usage;

    ApplicationItem(String packageName, String appLabel, int uid, long usage) {
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.uid = uid;
        this.usage = usage;
    }

    Drawable getIcon(PackageManager packageManager) {
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return packageManager.getDefaultActivityIcon();
        }
    }

    /** When the app was first installed, in ms; 0 when it is no longer installed. */
    long getInstallTime(PackageManager packageManager) {
        try {
            installTime = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            installTime = 0;
        }
        return installTime;
    }

    void setUsage(long usage) {
        this.usage = usage;
    }
}
