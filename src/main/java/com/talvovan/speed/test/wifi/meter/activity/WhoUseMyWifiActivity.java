/*
 * Lists the devices found on the local subnet and offers a bottom bar that opens other screens,
 * sometimes with an interstitial ad. onCreate posts a task that starts the scan, and the scan's
 * callbacks append to deviceList, the same list DeviceAdapter reads for its rows. While the screen
 * is resumed, a task repeats every delay milliseconds to tell the adapter the data changed.
 * onPause removes that task and onDestroy cancels the scan. loadInter fills mInterstitialAd, and
 * showInter displays it by random chance and then reloads; both do nothing when the "premium"
 * preference is true.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talvovan.speed.test.wifi.meter.AdsConst;
import com.talvovan.speed.test.wifi.meter.R;
import com.talvovan.speed.test.wifi.meter.adapter.DeviceAdapter;
import com.stealthcopter.networktools.SubnetDevices;
import com.stealthcopter.networktools.subnet.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WhoUseMyWifiActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Owned here and passed by reference to DeviceAdapter, so scan results added to it become rows
     * once the adapter is told to refresh.
     */
    List<Device> deviceList = new ArrayList<>();
    DeviceAdapter deviceAdapter;
    ProgressBar progressBar;
    /**
     * Created at field initialization with no looper argument, so it binds to the looper of the
     * thread that constructs the activity, the main thread; both the scan-start task and the
     * refresh loop run there.
     */
    Handler handler = new Handler();
    /**
     * Holds the current refresh task so that onPause can remove exactly the instance onResume
     * posted.
     */
    Runnable runnable;
    InterstitialAd mInterstitialAd;
    /**
     * Milliseconds between list refreshes, and before the first one.
     */
    int delay = 5000;
    SubnetDevices subnetDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_use_my_wifi);
        setupBottomNavView();

        recyclerView = findViewById(R.id.wifi_devices);
        // The posted task runs only after onCreate returns, so deviceAdapter is already set by then.
        progressBar = findViewById(R.id.progress);
        // Runs once, after onCreate returns. The list size is read right after the scan starts, so
        // it counts only devices added by then. When it is zero the progress bar is shown, and
        // DeviceAdapter hides it again when it binds its first row.
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkNet();
                Log.d("info", deviceList.size() + "");
                if (deviceList.size() > 0) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // The back arrow just closes this screen; onDestroy then cancels the scan.
        final ImageView back=findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // The adapter gets the same list and progress bar, so it can hide the spinner itself when
        // rows appear.
        deviceAdapter = new DeviceAdapter(deviceList, this, progressBar);
        recyclerView.setAdapter(deviceAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Found devices are only appended, never cleared or de-duplicated, so a second call would list
     * the same devices twice. onFinished adds nothing. Devices are added on the main thread, which
     * also binds the list.
     */
    private void checkNet() {
        subnetDevices = SubnetDevices.fromLocalAddress().findDevices(new SubnetDevices.OnSubnetDeviceFound() {
            @Override
            public void onDeviceFound(Device device) {
                // The adapter is not notified here. A device found at 1 s shows up only at the
                // next periodic refresh, about 5 s in with the default delay.
                runOnUiThread(() -> deviceList.add(device));
            }

            @Override
            public void onFinished(ArrayList<Device> devicesFound) {

            }
        });
    }

    @Override
    protected void onResume() {
        // Refresh the device list periodically while the scan keeps adding devices
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                deviceAdapter.notifyDataSetChanged();
                // Reposts itself, so refreshes repeat every delay milliseconds until onPause
                // removes the pending post; each onResume starts a fresh chain with a new
                // Runnable.
                handler.postDelayed(runnable, delay);
            }
        }, delay);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Without this the loop would keep running, and would keep holding the activity, after it
        // leaves the foreground.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the scan, so its threads no longer probe or hold this screen.
        if (subnetDevices != null) subnetDevices.cancel();
        super.onDestroy();
    }

    /**
     * Loads asynchronously, and the result reaches mInterstitialAd only through the callback. A
     * failed load sets it to null, so showInter logs instead of showing.
     */
    private void loadInter() {
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("premium", false)) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AdsConst.INTERSTITIAL, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i("AdsInter", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("AdsInter", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }


    /**
     * nextInt(100) gives 0 to 99 and the test is <=, so the ad shows for chance + 1 of the 100
     * values. A chance of 30 shows 31% of the time, 0 still shows 1%, and 99 or more always shows.
     * After showing, a new load starts for the next call.
     */
    private void showInter(int chance) {
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("premium", false)) {
            return;
        }
        int rand = new Random().nextInt(100);
        if (rand <= chance) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
                loadInter();
            } else {
                Log.d("TAG", "The ad wasn't loaded");
            }
        }
    }

    /**
     * Loads the first ad, highlights the icon for the current screen, and wires each icon to close
     * this screen and open its target.
     */
    private void setupBottomNavView() {
        loadInter();

        ImageView bottom_nav_view_speedometer = findViewById(R.id.bottom_nav_view_speedometer);
        ImageView bottom_nav_view_history = findViewById(R.id.bottom_nav_view_history);
        ImageView bottom_nav_view_tools = findViewById(R.id.bottom_nav_view_tools);
        ImageView bottom_nav_view_settings = findViewById(R.id.bottom_nav_view_settings);

        // These defaults mark the tools icon as active; the switch below overrides them only for
        // the three listed class names.
        bottom_nav_view_speedometer.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_icon));
        bottom_nav_view_history.setImageDrawable(getResources().getDrawable(R.drawable.history_icon));
        bottom_nav_view_tools.setImageDrawable(getResources().getDrawable(R.drawable.tools_on));
        bottom_nav_view_settings.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon));

        // Matched on the runtime class name. For this activity's own class no case matches, so the
        // defaults above stay.
        String currentClassName = this.getClass().getName();
        switch (currentClassName) {
            case "com.talvovan.speed.test.wifi.meter.activity.SpeedTestActivity":
                bottom_nav_view_speedometer.setImageDrawable(getResources().getDrawable(R.drawable.speedometr_on));
                bottom_nav_view_history.setImageDrawable(getResources().getDrawable(R.drawable.history_icon));
                bottom_nav_view_tools.setImageDrawable(getResources().getDrawable(R.drawable.tools_icon));
                bottom_nav_view_settings.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon));
                break;
            case "com.talvovan.speed.test.wifi.meter.activity.SpeedTestResult":
                bottom_nav_view_speedometer.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_icon));
                bottom_nav_view_history.setImageDrawable(getResources().getDrawable(R.drawable.historyon));
                bottom_nav_view_tools.setImageDrawable(getResources().getDrawable(R.drawable.tools_icon));
                bottom_nav_view_settings.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon));
                break;
            case "com.talvovan.speed.test.wifi.meter.activity.SettingsActivity":
                bottom_nav_view_speedometer.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_icon));
                bottom_nav_view_history.setImageDrawable(getResources().getDrawable(R.drawable.history_icon));
                bottom_nav_view_tools.setImageDrawable(getResources().getDrawable(R.drawable.tools_icon));
                bottom_nav_view_settings.setImageDrawable(getResources().getDrawable(R.drawable.settings_on));
                break;
            default:
                break;
        }

        // One editor is shared by all four listeners, and the "bottom_clicks" counter persists
        // across screens and launches.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        bottom_nav_view_speedometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply() updates the in-memory value at once, so the read below already sees the
                // new count. Going from 2 to 3 makes 3 % 3 == 0 and gives showInter its chance, so
                // only every third tap can show an ad.
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                // Finishing before starting the target keeps this screen off the back stack.
                finish();
                Intent intent = new Intent(WhoUseMyWifiActivity.this, SpeedTestActivity.class);
                startActivity(intent);
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0) {
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                }
            }
        });

        bottom_nav_view_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                finish();
                Intent intent = new Intent(WhoUseMyWifiActivity.this, SpeedTestResult.class);
                startActivity(intent);
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0) {
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                }
            }
        });

        bottom_nav_view_tools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are the same steps as for the other icons, with finish called before the
                // counter update; the order makes no difference because all of them run in this
                // one click.
                finish();
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                Intent intent = new Intent(WhoUseMyWifiActivity.this, ToolsActivity.class);
                startActivity(intent);
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0) {
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                }
            }
        });

        bottom_nav_view_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                finish();
                Intent intent = new Intent(WhoUseMyWifiActivity.this, SettingsActivity.class);
                startActivity(intent);
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0) {
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                }
            }
        });
    }

}
