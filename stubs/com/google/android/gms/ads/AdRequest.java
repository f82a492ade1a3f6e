/*
 * Stand-in for the ads SDK's AdRequest (the ad service is not rebuilt): carries nothing, since
 * every load is answered with no fill.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
