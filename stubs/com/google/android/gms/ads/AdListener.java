/*
 * Stand-in for the ads SDK's AdListener: hears how a banner load went.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
