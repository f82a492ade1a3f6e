/*
 * Shows the tools menu, whose buttons and rows lead to the network users screen, the traffic usage
 * check and the graph view, together with two navigation bars and the same banner and interstitial
 * handling as the history screen. onCreate chooses a layout by screen height, sets up the banner,
 * starts an interstitial load through setupBottomNavView, then wires every click target. The
 * network and traffic entries open their screens only when the "premium" flag in "PREFS" is true
 * and open PremiumActivity otherwise. The custom bottom icons count taps in "bottom_clicks" and
 * may show an interstitial on every third tap.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvovan.speed.test.wifi.meter.AdsConst;
import com.talvovan.speed.test.wifi.meter.R;

import java.util.Random;

public class ToolsActivity extends AppCompatActivity {

    /**
     * Null until an interstitial finishes loading, and set back to null when a load fails;
     * showInter checks it before showing.
     */
    InterstitialAd mInterstitialAd;
    private AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Screens up to 1920 pixels tall get the compact layout: heights of 1280 or 1920 use
        // activity_tools_small and 2340 uses activity_tools. Both layouts need every view id
        // looked up below, since the results are used without null checks.
        if (displayMetrics.heightPixels <= 1920)
            setContentView(R.layout.activity_tools_small);
        else
            setContentView(R.layout.activity_tools);
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(AdsConst.BANNER);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("InfoAds", "Failed to load ad, " + loadAdError);
            }
        });
        // The banner view is added in every case; only users who are not premium get an ad
        // request.
        adContainerView.addView(adView);
        if (!sharedPreferences.getBoolean("premium", false))
            loadBanner();
        // Also starts the first interstitial load, which the graph button and the custom icons
        // later rely on.
        setupBottomNavView();

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The item is selected before the listener is attached, so marking tools here does not
        // navigate away.
        bottomNavigationView.setSelectedItemId(R.id.tools);

        // Each known item finishes this screen and then starts its target, and choosing tools
        // starts a new ToolsActivity. Unlike the custom icons, these taps neither count
        // bottom_clicks nor show ads. Returning true marks the item selected; an unknown id
        // returns false and nothing happens.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.speed_test:
                        finish();
                        Intent startSpeedTestActivity = new Intent(ToolsActivity.this, SpeedTestActivity.class);
                        ToolsActivity.this.startActivity(startSpeedTestActivity);
                        return true;
                    case R.id.history:
                        finish();
                        Intent startResultActivity = new Intent(ToolsActivity.this, SpeedTestResult.class);
                        ToolsActivity.this.startActivity(startResultActivity);
                        return true;
                    case R.id.tools:
                        finish();
                        ToolsActivity.this.startActivity(new Intent(ToolsActivity.this, ToolsActivity.class));
                        return true;
                    case R.id.settings:
                        finish();
                        ToolsActivity.this.startActivity(new Intent(ToolsActivity.this, SettingsActivity.class));
                        return true;
                    default:
                        return false;
                }
            }
        });

        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout network_users = findViewById(R.id.network_users);
        Button network_btn = findViewById(R.id.network_users_btn);
        Button traffic_btn = findViewById(R.id.traffic_usage_btn);
        Button graphBtn = findViewById(R.id.graph_btn);


        // The premium flag is read again on every tap, so a value changed on another screen counts
        // as soon as the user returns, without recreating this activity.
        network_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

                if (sharedPreferences.getBoolean("premium", false))
                    ToolsActivity.this.startActivity(new Intent(ToolsActivity.this, WhoUseMyWifiActivity.class));
                else
                    ToolsActivity.this.startActivity(new Intent(ToolsActivity.this, PremiumActivity.class));
            }
        });
        // Premium users go to CheckPermissions before traffic usage; others are sent to
        // PremiumActivity.
        traffic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

                if (sharedPreferences.getBoolean("premium", false))
                    ToolsActivity.this.startActivity(new Intent(ToolsActivity.this, CheckPermissions.class));
                else
                    ToolsActivity.this.startActivity(new Intent(ToolsActivity.this, PremiumActivity.class));
            }
        });
        // Opens HomeActivity with the "graph" extra set to true and keeps this screen open;
        // showInter(50) passes on 51 of 100 draws.
        graphBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ToolsActivity.this, HomeActivity.class);
                i.putExtra("graph", true);
                ToolsActivity.this.startActivity(i);
                showInter(50);
            }
        });

        // The row behaves like the network button above, so taps on either reach the same screen
        // under the same premium rule.
        network_users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

                if (sharedPreferences.getBoolean("premium", false))
                    ToolsActivity.this.startActivity(new Intent(ToolsActivity.this, WhoUseMyWifiActivity.class));
                else
                    ToolsActivity.this.startActivity(new Intent(ToolsActivity.this, PremiumActivity.class));
            }
        });
        RelativeLayout traffic = findViewById(R.id.traffic_usage);
        traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

                if (sharedPreferences.getBoolean("premium", false))
                    ToolsActivity.this.startActivity(new Intent(ToolsActivity.this, CheckPermissions.class));
                else
                    ToolsActivity.this.startActivity(new Intent(ToolsActivity.this, PremiumActivity.class));
            }
        });
        RelativeLayout graph = findViewById(R.id.graph);
        // Same target and extra as the graph button, but this row never calls showInter.
        graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ToolsActivity.this, HomeActivity.class);
                i.putExtra("graph", true);
                ToolsActivity.this.startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the banner; unlike the history screen, this activity holds no database handle.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Starts an asynchronous load for users who are not premium; the callback stores the ad in
     * mInterstitialAd or clears it on failure.
     */
    private void loadInter() {

        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("premium", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this, AdsConst.INTERSTITIAL, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;

                            Log.i("AdsInter", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.i("AdsInter", loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    /**
     * chance is compared with a random value from 0 to 99, bounds included: chance 50 passes on 0
     * to 50, which is 51 of 100 draws, and any chance of 99 or more passes every time. A shown ad
     * is followed at once by a new load.
     */
    private void showInter(int chance) {
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("premium", false)) {
            Random rand = new Random();

            int result = rand.nextInt(100);


            if (result <= chance) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                    loadInter();
                } else {
                    Log.d("TAG", "The ad wasn't loaded");
                }
            }
        }
    }

    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID").build();


        // The size has to be set before loadAd and depends on the screen width at the time of the
        // call.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);


        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent pixels for the adaptive banner: 720 px at density
        // 2.0 gives 360.
        int adWidth = (int) (widthPixels / density);


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Highlights the icon for the running screen and wires the four custom icons; each tap raises
     * bottom_clicks before the ad check and ends by finishing this activity.
     */
    private void setupBottomNavView() {
        loadInter();
        ImageView speedometr = findViewById(R.id.bottom_nav_view_speedometer);
        ImageView history = findViewById(R.id.bottom_nav_view_history);
        ImageView tools = findViewById(R.id.bottom_nav_view_tools);
        ImageView settings = findViewById(R.id.bottom_nav_view_settings);
        // Matches on the runtime class name; here that is the ToolsActivity case, so the tools
        // icon is highlighted, and a name that fits no case keeps the layout's icons.
        switch (getClass().getName()) {
            case "com.talvovan.speed.test.wifi.meter.activity.SpeedTestActivity":
                speedometr.setImageDrawable(getResources().getDrawable(R.drawable.speedometr_on));
                history.setImageDrawable(getResources().getDrawable(R.drawable.history_icon));
                tools.setImageDrawable(getResources().getDrawable(R.drawable.tools_icon));
                settings.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon));
                break;
            case "com.talvovan.speed.test.wifi.meter.activity.SpeedTestResult":
                speedometr.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_icon));
                history.setImageDrawable(getResources().getDrawable(R.drawable.historyon));
                tools.setImageDrawable(getResources().getDrawable(R.drawable.tools_icon));
                settings.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon));
                break;
            case "com.talvovan.speed.test.wifi.meter.activity.ToolsActivity":
                speedometr.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_icon));
                history.setImageDrawable(getResources().getDrawable(R.drawable.history_icon));
                tools.setImageDrawable(getResources().getDrawable(R.drawable.tools_on));
                settings.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon));
                break;
            case "com.talvovan.speed.test.wifi.meter.activity.SettingsActivity":
                speedometr.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_icon));
                history.setImageDrawable(getResources().getDrawable(R.drawable.history_icon));
                tools.setImageDrawable(getResources().getDrawable(R.drawable.tools_icon));
                settings.setImageDrawable(getResources().getDrawable(R.drawable.settings_on));
                break;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // One editor is shared by all four listeners, and each tap writes and applies through it.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Log.d("info", sharedPreferences.getInt("bottom_clicks", 0) + " bottom_clicks");

        speedometr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory preferences at once, so the getInt below sees the
                // new count: 5 becomes 6, 6 % 3 is 0, and an ad may show. The counter is shared
                // with the other screens, so every third tap anywhere is eligible.
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                Intent speedometr = new Intent(ToolsActivity.this, SpeedTestActivity.class);

                ToolsActivity.this.startActivity(speedometr);

                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0)
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                finish();
            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                Intent history = new Intent(ToolsActivity.this, SpeedTestResult.class);

                ToolsActivity.this.startActivity(history);
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0)
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                finish();
            }
        });
        tools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                // Tapping tools here starts a new ToolsActivity and finishes the current one,
                // which also reloads both ad types.
                Intent tools = new Intent(ToolsActivity.this, ToolsActivity.class);

                ToolsActivity.this.startActivity(tools);
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0)
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                finish();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the target starts before the counter goes up; the count and the ad check
                // still run before finish(), with the same result as in the other listeners.
                Intent settings = new Intent(ToolsActivity.this, SettingsActivity.class);
                ToolsActivity.this.startActivity(settings);
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0)
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                finish();
            }
        });
    }

}
