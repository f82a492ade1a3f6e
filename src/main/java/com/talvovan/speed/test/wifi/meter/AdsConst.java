package com.talvovan.speed.test.wifi.meter;

/**
 * Ad unit ids (the ad service's public test units) and the chance, in percent, that every third
 * bottom-bar tap shows an interstitial.
 */
public class AdsConst {
    public static final String BANNER = "ca-app-pub-3940256099942544/6300978111";
    public static final String INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    public static final int bottom_nav_view_ad_chance = 50;
}
