/*
 * Lists the device's non-system installed apps and shows, on each row, the megabytes that app's
 * uid has received over Wi-Fi and mobile networks since it was installed. onStart builds the list
 * from PackageManager and hands it to PackageArrayAdapter. Each getView call or refresh tap runs
 * acquireAndDisplaySummary, which queries NetworkStatsManager for the uid, sums received bytes
 * with readBuckets and writes the total into the row. The adapter keeps one usage holder and one
 * current item, and every row overwrites them in turn. A bottom navigation bar opens the other
 * screens and, for non-premium users, may show an interstitial ad on every third tap.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import android.Manifest;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talvovan.speed.test.wifi.meter.AdsConst;
import com.talvovan.speed.test.wifi.meter.R;

import io.alterac.blurkit.BlurLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class InstalledAppListActivity extends AppCompatActivity {

    private final String TAG = "InstalledApps";

    public final static String EXTRA_LABEL = "extra.LABEL";
    public final static String EXTRA_NAME = "extra.NAME";
    public final static String EXTRA_UID = "extra.UID";
    public final static String EXTRA_INSTALL_TIME = "extra.INSTALL_TIME";

    PackageArrayAdapter adapter;
    BlurLayout blurLayout;
    /**
     * Counts installed non-system packages per uid, so two packages sharing uid 10123 give the
     * entry 10123 → 2. It is rebuilt from scratch on each onStart.
     */
    private Map<Integer,Integer> uid_map;
    /**
     * Holds the last loaded interstitial. It stays null until a load succeeds and is reset to null
     * when a load fails.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_installed_app_list_);

        // Besides wiring the bar, this starts the first interstitial load, so an ad can be ready
        // before the first navigation tap.
        setupBottomNavView();

        blurLayout = findViewById(R.id.blur_layout);

        ImageView backBtn = findViewById(R.id.back_btn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onStart always runs before onResume, so the adapter exists here. Notifying it makes the
        // ListView rebind its visible rows, and each rebind queries usage again through getView.
        adapter.notifyDataSetChanged();
    }

    private void loadInter(){

        SharedPreferences prefs = this.getSharedPreferences(
                "PREFS", Context.MODE_PRIVATE);

        // Premium users never request an ad, so mInterstitialAd stays null for them.
        if (!prefs.getBoolean("premium", false)) {

            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this,AdsConst.INTERSTITIAL, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            Log.i("AdsInter", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i("AdsInter", loadAdError.getMessage());
                            // Clearing the field makes a later showInter log instead of showing an
                            // ad that did not load.
                            mInterstitialAd = null;
                        }
                    });

        }

    }
    /**
     * Shows the loaded interstitial when a roll of 0 to 99 is at most chance, then requests a new
     * one so a later call has an ad ready.
     */
    private void showInter(int chance){


        SharedPreferences prefs = this.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        if (!prefs.getBoolean("premium", false)) {
            Random rand = new Random();
            int num = rand.nextInt(100);
            // num is 0..99, so chance 30 shows the ad for 31 of the 100 values; 99 or more
            // always shows it and a negative value never does.
            boolean showAd =  num <= chance;

            if (showAd) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                    loadInter();
                } else {
                    Log.d("TAG", "The ad wasn't loaded");
                }
            }
        }

    }
    private void setupBottomNavView() {


        loadInter();

        ImageView speedoBtn = findViewById(R.id.bottom_nav_view_speedometer);
        ImageView historyBtn = findViewById(R.id.bottom_nav_view_history);
        ImageView toolsBtn = findViewById(R.id.bottom_nav_view_tools);
        ImageView settingsBtn = findViewById(R.id.bottom_nav_view_settings);



        // The icon set is chosen by the runtime class name, so for this class the first case
        // applies and the tools icon is the highlighted one.
        String activity  = getClass().getName();

        switch (activity) {
            case "com.talvovan.speed.test.wifi.meter.activity.InstalledAppListActivity":
                speedoBtn.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_icon));
                historyBtn.setImageDrawable(getResources().getDrawable(R.drawable.history_icon));
                toolsBtn.setImageDrawable(getResources().getDrawable(R.drawable.tools_on));
                settingsBtn.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon));
                break;
            case "com.talvovan.speed.test.wifi.meter.activity.SpeedTestResult":
                speedoBtn.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_icon));
                historyBtn.setImageDrawable(getResources().getDrawable(R.drawable.historyon));
                toolsBtn.setImageDrawable(getResources().getDrawable(R.drawable.tools_icon));
                settingsBtn.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon));
                break;
            case "com.talvovan.speed.test.wifi.meter.activity.SpeedTestActivity":
                speedoBtn.setImageDrawable(getResources().getDrawable(R.drawable.speedometr_on));
                historyBtn.setImageDrawable(getResources().getDrawable(R.drawable.history_icon));
                toolsBtn.setImageDrawable(getResources().getDrawable(R.drawable.tools_icon));
                settingsBtn.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon));
                break;
            case "com.talvovan.speed.test.wifi.meter.activity.SettingsActivity":
                speedoBtn.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_icon));
                historyBtn.setImageDrawable(getResources().getDrawable(R.drawable.history_icon));
                toolsBtn.setImageDrawable(getResources().getDrawable(R.drawable.tools_icon));
                settingsBtn.setImageDrawable(getResources().getDrawable(R.drawable.settings_on));
                break;

        }

        // The four click handlers share this editor and these preferences.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        speedoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                // apply() updates the in-memory preferences at once, so the getInt below already
                // sees the incremented count. Counts 3, 6 and 9 pass the modulo test and give
                // showInter a chance, while 4 and 5 do not.
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                startActivity(new Intent(InstalledAppListActivity.this, SpeedTestActivity.class));
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0) {
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                }
            }
        });
        historyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                startActivity(new Intent(InstalledAppListActivity.this, SpeedTestResult.class));
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0) {
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                }
            }
        });
        toolsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                startActivity(new Intent(InstalledAppListActivity.this, ToolsActivity.class));
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0) {
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                }
            }
        });
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                startActivity(new Intent(InstalledAppListActivity.this, SettingsActivity.class));
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0) {
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                }
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        PackageManager packageManager = getPackageManager();
        // The list is rebuilt on every start, so apps installed while this screen was in the
        // background appear when it returns.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        ArrayList<ApplicationItem> package_installed = new ArrayList<>();

        uid_map = new HashMap<>();

        for (ApplicationInfo p : packages) {

            String label = (String) packageManager.getApplicationLabel(p);
            int uid = p.uid;
            ApplicationItem packageItem = new ApplicationItem(p.packageName, label, uid,0);

            // Only packages without FLAG_SYSTEM reach the list and the uid count.
            if (((p.flags & ApplicationInfo.FLAG_SYSTEM) == 0)){ // only non system apps
                package_installed.add(packageItem);
                if(uid_map.containsKey(uid)){
                    uid_map.put(uid,uid_map.get(uid) + 1);
                }
                else{
                    uid_map.put(uid,1);
                }
            }



        }


        Collections.sort(package_installed, (lhs, rhs) -> 0);

        // The adapter wraps package_installed itself, so the adapter's sort() reorders this same
        // list.
        adapter = new PackageArrayAdapter(this, R.layout.application_text,package_installed);

        final ListView list = findViewById(R.id.installedAppListView);
        list.setAdapter(adapter);
    }



    private class PackageArrayAdapter extends ArrayAdapter<ApplicationItem> {
        /**
         * This is the item most recently handled by acquireAndDisplaySummary.
         * outputResultsToScreen stores the usage on it.
         */
        private ApplicationItem thisAppInfo;
        ArrayList<ApplicationItem> pkgs;
        public String usage;

        class AppUsageValues {
            public DateRange networkDateRange = null;

            public TrafficTotals totalTraffic = null;
            public TrafficTotals wifiTraffic = null;
            public TrafficTotals mobileTraffic = null;

        }
        /**
         * This equals 7,200,000 ms and is added to the query's end time, so a query made now
         * reaches two hours past the current time.
         */
        private final int TWO_HOURS_AS_MS = 2 * 60 * 60 * 1000;
        /**
         * One holder is reused by every row, and each summary overwrites its date range and
         * totals.
         */
        private  AppUsageValues thisUsageValues = new AppUsageValues();
        private final StringBuilder currentAppWifiResults = new StringBuilder();
        private final StringBuilder currentAppMobileResults = new StringBuilder();

        public PackageArrayAdapter(Context context, int resource, ArrayList<ApplicationItem> pkgs) {
            super(context, resource, pkgs);
            this.pkgs = pkgs;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            final ApplicationItem pckg = getItem(position);

            if (convertView == null) {
                // A recycled row view is reused as it is. Its texts and both click listeners are
                // set again below for the new position.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.application_item, parent, false);
            }


            // Lookup view for data population
            TextView appPackageName = convertView.findViewById(R.id.package_list_name);
            TextView appPackageUsage = convertView.findViewById(R.id.package_list_usage);
            ImageView appicon = convertView.findViewById(R.id.item_icon);
            RelativeLayout appRefresh = convertView.findViewById(R.id.item_refresh_btn);
           ImageView appRefreshIcon = convertView.findViewById(R.id.item_refresh_img);
            RelativeLayout appInfo = convertView.findViewById(R.id.info_item_btn);


            // Populate the data into the template view using the data object
            appicon.setImageDrawable(getItem(position).getIcon(getPackageManager()));
            appPackageName.setText(pckg.appLabel);
            // This queries usage synchronously while the row is bound, so every bind of a row,
            // including the rebinds from onResume, runs the network stats queries again.
            acquireAndDisplaySummary(position, appPackageUsage);

            appInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplicationItem applicationItem = getItem(position);
                    final PopupUsage popupUsage = new PopupUsage(InstalledAppListActivity.this, blurLayout);
                    // The popup receives only the uid, so it covers the traffic of every package
                    // that shares that uid.
                    popupUsage.ShowPopup(applicationItem.uid);

                    // The blur layer is made visible after the popup is created and handed to it.
                    blurLayout.setVisibility(View.VISIBLE);

                }
            });

            appRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's number is recomputed with the same path as getView, and the
                    // refresh icon then spins once: 0 to 360 degrees about its centre over 2000 ms
                    // at constant speed.
                    acquireAndDisplaySummary(position, appPackageUsage);

                    RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(2000);
                    rotate.setInterpolator(new LinearInterpolator());

                    appRefreshIcon.startAnimation(rotate);

                }
            });


            // Return the completed view to render on screen
            return convertView;
        }



        private void acquireAndDisplaySummary(int position, TextView appPackageUsage) {
            // The item comes from the backing list by position, the same list getItem reads.
            thisAppInfo =  pkgs.get(position);
            Log.d(TAG,  thisAppInfo.appLabel + ' ' + thisAppInfo.installTime);
            getNetworkUsage(thisAppInfo, thisUsageValues, currentAppWifiResults, currentAppMobileResults);
            outputResultsToScreen(thisAppInfo, thisUsageValues, appPackageUsage);
        }

        private void outputResultsToScreen(ApplicationItem application, AppUsageValues appUsage, TextView appPackageUsage) {
            // totalTraffic stays null until getNetworkUsage first gets past the permission check.
            // Until then the row text is left as it was.
            if (appUsage.totalTraffic == null) {
                return;
            }

            appPackageUsage.setText(appUsage.totalTraffic.displayRxOutput());

            // The stored usage is the raw byte count, not the rounded megabytes shown on screen.
            thisAppInfo.setUsage(appUsage.totalTraffic.rxBytes);
        }

        void sortLvData() {
            sort(new Comparator<ApplicationItem>() {
                @Override
                public int compare(ApplicationItem t1, ApplicationItem t2) {
                    // This orders the rows by ascending usage, so the smallest receivers come
                    // first.
                    return Double.compare(t1.usage, t2.usage);
                }
            });
        }

        public long getUsageThis(AppUsageValues appUsage) {
            return appUsage.totalTraffic.rxBytes;
        }


        private void getNetworkUsage( ApplicationItem item, AppUsageValues appUsageContent, StringBuilder currentAppWifiResults, StringBuilder currentAppMobileResults) {
            NetworkStats wifiTrafficStats, mobileTrafficStats;
            // The window runs from the app's install time to now. Usage is therefore cumulative
            // since installation, not limited to a fixed period.
            appUsageContent.networkDateRange = new DateRange(item.getInstallTime(getPackageManager()), System.currentTimeMillis());

            long startDate = appUsageContent.networkDateRange.start.getTimeInMillis();
            long endDate = appUsageContent.networkDateRange.end.getTimeInMillis() + TWO_HOURS_AS_MS;
            // The Wi-Fi query needs no subscriber id, so it runs before the phone-state permission
            // is checked.
            wifiTrafficStats = getNetworkStats(startDate, "", endDate, item.uid, ConnectivityManager.TYPE_WIFI, getContext());
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns before assigning any totals, so
            // appUsageContent keeps the values it already had.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                wifiTrafficStats.close();
                return;
            }
            // From Android 10 only privileged apps may read the subscriber id; null asks for every
            // mobile network.
            String subscriberID = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? telephonyManager.getSubscriberId() : null;
            mobileTrafficStats = getNetworkStats(startDate, subscriberID, endDate, item.uid, ConnectivityManager.TYPE_MOBILE, getContext());
            appUsageContent.totalTraffic = new TrafficTotals();
            // The holder's Wi-Fi and mobile totals are replaced with fresh objects on every call.
            appUsageContent.wifiTraffic = readBuckets(wifiTrafficStats, currentAppWifiResults, "wifi");
            appUsageContent.mobileTraffic = readBuckets(mobileTrafficStats, currentAppMobileResults, "mobile");
            wifiTrafficStats.close();
            mobileTrafficStats.close();
            // Only received bytes are summed. For example, 3,000,000 bytes over mobile and
            // 4,000,000 over Wi-Fi give a total of 7,000,000 bytes, shown as 6 MB.
            appUsageContent.totalTraffic.rxBytes = appUsageContent.mobileTraffic.rxBytes + appUsageContent.wifiTraffic.rxBytes;
        }

        /**
         * NetworkStatsManager exists from API 23 (M). Below that the method returns null, and
         * readBuckets treats null as no traffic.
         */
        private NetworkStats getNetworkStats(long startDate, String subscriberID, long endDate, int uid, int connectivityManagerType, Context context) {
            NetworkStatsManager networkStatsManager = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return networkStatsManager.queryDetailsForUid(connectivityManagerType, subscriberID, startDate, endDate, uid);
            }
            return null;
        }

        public TrafficTotals readBuckets(NetworkStats networkStats, StringBuilder currentAppNetworkResults, String type) {
            long rxBytes;
            TrafficTotals trafficTotals = new TrafficTotals();
            // A single Bucket object is refilled by each getNextBucket call instead of allocating
            // one per bucket.
            NetworkStats.Bucket bucket = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bucket = new NetworkStats.Bucket();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This loop sums received bytes across every bucket in the query window. A null
                // stats object or an empty result gives rxBytes 0.
                while (networkStats != null && networkStats.hasNextBucket()) {
                    networkStats.getNextBucket(bucket);
                    rxBytes = bucket.getRxBytes();
                    trafficTotals.rxBytes += rxBytes;
                }
            }

            return trafficTotals;
        }

        class TrafficTotals {
            public long rxBytes = 0;
            private final int mb = 1024 * 1024;

            public long getRxMegabytes() {
                // Integer division truncates, so 5,767,168 bytes (5.5 × 1,048,576) gives 5.
                return rxBytes / mb;
            }

            public String displayRxOutput() {
                return "" + getRxMegabytes() + " MB";
            }
        }
    }


}
