/*
 * Checks ToolsActivity. Its ad fails to load and is logged under InfoAds. The two premium tools
 * open PremiumActivity until premium is set in PREFS, and then open WhoUseMyWifiActivity and
 * CheckPermissions. The graph button opens HomeActivity with graph=true, back finishes, and a
 * bottom navigation item opens its screen and finishes. The network_users view must be 56 dp tall
 * by default and 80 dp on a screen 1000 dp high.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvovan.speed.test.wifi.meter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

    /**
     * Clicks the view and returns the class name of the activity it started.
     */
    private static String opened(ToolsActivity tools, int id) {
        tools.findViewById(id).performClick();
        return shadowOf(tools).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void premiumToolsOpenThePremiumScreenUntilTheUserIsPremium() {
        ToolsActivity tools = Robolectric.setupActivity(ToolsActivity.class);
        shadowOf(getMainLooper()).idle();
        // The first InfoAds entry must report the failed ad load.
        assertTrue(ShadowLog.getLogsForTag("InfoAds").get(0).msg.startsWith("Failed to load ad"));
        // Each tool has a pair of views; one view of each pair is clicked before premium is set
        // and the other after.
        assertEquals(PremiumActivity.class.getName(), opened(tools, R.id.network_users_btn));
        assertEquals(PremiumActivity.class.getName(), opened(tools, R.id.traffic_usage));

        // premium is read at click time, so the same activity changes its targets after this
        // commit.
        tools.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit();
        assertEquals(WhoUseMyWifiActivity.class.getName(), opened(tools, R.id.network_users));
        assertEquals(CheckPermissions.class.getName(), opened(tools, R.id.traffic_usage_btn));

        tools.findViewById(R.id.graph_btn).performClick();
        Intent graph = shadowOf(tools).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), graph.getComponent().getClassName());
        assertTrue(graph.getBooleanExtra("graph", false));
        tools.findViewById(R.id.back_btn).performClick();
        assertTrue(tools.isFinishing());
    }

    @Test
    public void aBottomNavigationItemOpensItsScreenAndFinishes() {
        ToolsActivity tools = Robolectric.setupActivity(ToolsActivity.class);
        ((BottomNavigationView) tools.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.history);
        assertEquals(SpeedTestResult.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tools.isFinishing());
    }

    @Test
    public void theLayoutFollowsTheScreenHeight() {
        ToolsActivity small = Robolectric.setupActivity(ToolsActivity.class);
        assertEquals(56, dp(small, small.findViewById(R.id.network_users).getLayoutParams().height));

        // The qualifiers must be set before the second activity is set up. xxhdpi is 3 px per dp,
        // so 80 dp is 240 px.
        RuntimeEnvironment.setQualifiers("h1000dp-xxhdpi");
        ToolsActivity tall = Robolectric.setupActivity(ToolsActivity.class);
        assertEquals(80, dp(tall, tall.findViewById(R.id.network_users).getLayoutParams().height));
    }

    /**
     * Converts px back to dp by dividing by the size of 1 dp and rounding: 240 px at 3 px per dp
     * gives 80.
     */
    private static int dp(Context context, int px) {
        return Math.round(px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
    }
}
