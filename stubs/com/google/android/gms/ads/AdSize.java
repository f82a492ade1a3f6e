/*
 * Stand-in for the ads SDK's AdSize: a banner's size, which the no-fill stand-in never uses.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
