/*
 * Reports the active network through ConnectivityManager. getConnectivityStatusString maps it to
 * one of three status strings. getConnectivityInfo starts its list with that status, then adds
 * Wi-Fi details (the network name with quotes removed and the link speed with its units) or the
 * mobile operator's name.
 */
package com.talvovan.speed.test.wifi.meter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the active network as "wifi_enabled", "mobile_enabled" or "not_connected".
 */
public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // When there is no active network, or it is not yet connected, the result is
        // not_connected.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return "wifi_enabled";
            // A connected network of any other type, such as ethernet, falls through the checks
            // and is also reported as not_connected.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return "mobile_enabled";
        }
        return "not_connected";
    }

    /**
     * The status first; then for Wi-Fi the network's name and link speed, for mobile the
     * operator's name.
     */
    public static List<String> getConnectivityInfo(Context context) {
        List<String> info = new ArrayList<>();
        String status = getConnectivityStatusString(context);
        info.add(status);
        if (status.equals("wifi_enabled")) {
            WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            // getSSID wraps a UTF-8 name in double quotes. Every quote is removed, including any
            // inside the name, so "\"Home\"" becomes Home.
            info.add(wifiInfo.getSSID().replace("\"", ""));
            // LINK_SPEED_UNITS is "Mbps", so a link speed of 72 reads "72 Mbps".
            info.add(wifiInfo.getLinkSpeed() + " " + WifiInfo.LINK_SPEED_UNITS);
        } else if (status.equals("mobile_enabled")) {
            info.add(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
        }
        // The list has three entries for Wi-Fi, two for mobile and one when not connected.
        return info;
    }
}
