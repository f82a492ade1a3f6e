/*
 * Shows the saved speed-test history as a list, with the shared bottom navigation bar and the ad
 * handling around it. onCreate sets up the banner and wires navigation, which starts the first
 * interstitial load. It then reads every row of the employees table into employeeList and binds
 * that list to an EmployeeAdapter that gets the same database handle. Tapping a row sends its
 * download and upload values to ResultActivity. The "premium" boolean in the "PREFS" preferences
 * turns off banner loading and all interstitial work, and the "bottom_clicks" counter there
 * decides when a navigation tap may show an interstitial.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talvovan.speed.test.wifi.meter.AdsConst;
import com.talvovan.speed.test.wifi.meter.R;
import com.talvovan.speed.test.wifi.meter.adapter.EmployeeAdapter;
import com.talvovan.speed.test.wifi.meter.utils.Employee;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpeedTestResult extends AppCompatActivity {

    ListView listViewEmployees;
    /**
     * Rows in the order the query returns them; list positions equal adapter positions, which the
     * item click handler depends on.
     */
    List<Employee> employeeList;
    SQLiteDatabase mDatabase;
    EmployeeAdapter adapter;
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
        setContentView(R.layout.activity_speed_test_result);
        // Read once here for the banner decision; a missing "premium" key counts as not premium.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        adContainerView = findViewById(R.id.ad_view_container);

        // The banner view is built in code and added to the container in every case; only its ad
        // request is skipped for premium users, so for them the view stays empty.
        adView = new AdView(this);
        adView.setAdUnitId(AdsConst.BANNER);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("InfoAds", "Failed to load ad, " + loadAdError);
            }
        });
        adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        adContainerView.addView(adView);
        if (!sharedPreferences.getBoolean("premium", false))
            loadBanner();

        // Besides the icons, this starts the first interstitial load, so an ad can be ready by the
        // time a button calls showInter.
        setupBottomNavView();

        listViewEmployees = findViewById(R.id.listViewEmployees);
        employeeList = new ArrayList<>();

        TextView infoBtn = findViewById(R.id.more_info_btn);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startActivity = new Intent(SpeedTestResult.this, HomeActivity.class);
                SpeedTestResult.this.startActivity(startActivity);
                finish();
                // showInter runs after finish(); chance 100 passes for every draw from 0 to 99, so
                // the ad shows whenever one is loaded and the user is not premium.
                showInter(100);
            }
        });
        // The handle stays open until onDestroy and is also passed to the adapter.
        mDatabase = openOrCreateDatabase("myspeed", MODE_PRIVATE, null);
        // A failing query, such as a missing employees table, throws SQLiteException, which is a
        // RuntimeException; it is only printed here, the adapter is then never set and the list
        // shows nothing.
        try {
            showEmployeesFromDatabase();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        listViewEmployees.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position can index employeeList directly because the adapter was built on this
                // same list.
                Employee employee = employeeList.get(position);
                Intent intent = new Intent(SpeedTestResult.this, ResultActivity.class);
                intent.putExtra("download", employee.getDownload());
                intent.putExtra("upload", employee.getUpload());
                SpeedTestResult.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the banner and closes the database handle that the adapter also holds; both
        // were created in onCreate.
        adView.destroy();
        mDatabase.close();
        super.onDestroy();
    }

    private void loadBanner() {
        // Only the banner uses this builder; interstitial requests in loadInter are built without
        // extra settings.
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

        // The adaptive banner API takes a width in density-independent pixels: 1080 px at density
        // 2.75 gives 392.7, and the cast truncates it to 392.
        int adWidth = (int) (widthPixels / density);


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Reads every row by column position: column 0 as an int and columns 1 to 3 as strings, in the
     * order the Employee constructor takes them.
     */
    private void showEmployeesFromDatabase() {
        String sql = "SELECT * FROM employees";

        Cursor cursorEmployees = mDatabase.rawQuery(sql, null);

        // On an empty table moveToFirst returns false, the loop is skipped, and an empty list is
        // still bound to the adapter below.
        if (cursorEmployees.moveToFirst()) {
            do {
                employeeList.add(new Employee(
                        cursorEmployees.getInt(0),
                        cursorEmployees.getString(1),
                        cursorEmployees.getString(2),
                        cursorEmployees.getString(3)
                ));
            }
            while (cursorEmployees.moveToNext());
        }
        // The cursor is closed before the adapter is built; the adapter receives the filled list
        // and the open database, not the cursor.
        cursorEmployees.close();

        adapter = new EmployeeAdapter(this, R.layout.list_layout_employee, employeeList, mDatabase);
        listViewEmployees.setAdapter(adapter);
    }

    /**
     * Starts an asynchronous load for users who are not premium; the callback later stores the ad
     * in mInterstitialAd or clears it on failure.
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
     * to 50, which is 51 of 100 draws, and any chance of 99 or more passes every time.
     */
    private void showInter(int chance) {
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("premium", false)) {
            Random rand = new Random();

            int result = rand.nextInt(100);


            if (result <= chance) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                    // An ad object is shown once, so a new load starts right away to give later
                    // calls something to show.
                    loadInter();
                } else {
                    Log.d("TAG", "The ad wasn't loaded");
                }
            }
        }
    }

    /**
     * Highlights the icon for the running screen and wires the four custom icons; each tap raises
     * bottom_clicks before navigating and finishing this activity.
     */
    private void setupBottomNavView() {
        loadInter();
        ImageView speedometr = findViewById(R.id.bottom_nav_view_speedometer);
        ImageView history = findViewById(R.id.bottom_nav_view_history);
        ImageView tools = findViewById(R.id.bottom_nav_view_tools);
        ImageView settings = findViewById(R.id.bottom_nav_view_settings);
        // Matches on the runtime class name; here that is the SpeedTestResult case, so the history
        // icon is highlighted. A name that fits no case keeps the icons set in the layout.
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
                // apply() updates the in-memory preferences at once, so the getInt below already
                // sees the new count: a stored 2 becomes 3, 3 % 3 is 0, and an ad may show, while
                // counts 1 and 2 do not.
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                Intent speedometr = new Intent(SpeedTestResult.this, SpeedTestActivity.class);

                SpeedTestResult.this.startActivity(speedometr);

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
                // Tapping history on the history screen starts a fresh copy of this activity,
                // which reads the table again and loads its ads again.
                Intent history = new Intent(SpeedTestResult.this, SpeedTestResult.class);

                SpeedTestResult.this.startActivity(history);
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
                Intent tools = new Intent(SpeedTestResult.this, ToolsActivity.class);

                SpeedTestResult.this.startActivity(tools);
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0)
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                finish();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("bottom_clicks", sharedPreferences.getInt("bottom_clicks", 0) + 1);
                editor.apply();
                Intent settings = new Intent(SpeedTestResult.this, SettingsActivity.class);
                SpeedTestResult.this.startActivity(settings);
                if (sharedPreferences.getInt("bottom_clicks", 0) % 3 == 0)
                    showInter(AdsConst.bottom_nav_view_ad_chance);
                finish();
            }
        });
    }
}
