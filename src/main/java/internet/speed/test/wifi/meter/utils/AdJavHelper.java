/*
 * Each call requests one interstitial with a fresh AdRequest. When it loads, the ad is shown on
 * the given activity straight away and the callback receives true. When loading fails, the error
 * message is logged under AdsInter and the callback receives false. The callback runs after
 * loading finishes, not when the ad is closed.
 */
package internet.speed.test.wifi.meter.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talvovan.speed.test.wifi.meter.AdsConst;

import java.util.function.Consumer;

/**
 * Loads an interstitial and shows it as soon as it arrives; the callback hears true when one was
 * shown and false when loading failed.
 */
public class AdJavHelper {
    /**
     * A single shared instance; the class keeps no fields, so separate calls do not affect each
     * other.
     */
    public static final AdJavHelper INSTANCE = new AdJavHelper();

    public void showInterWhenLoaded(Activity activity, Consumer<Boolean> callback) {
        InterstitialAd.load(activity, AdsConst.INTERSTITIAL, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd.show(activity);
                        // true is reported right after show() is called, while the ad may still be
                        // on screen.
                        callback.accept(true);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("AdsInter", loadAdError.getMessage());
                        callback.accept(false);
                    }
                });
    }
}
