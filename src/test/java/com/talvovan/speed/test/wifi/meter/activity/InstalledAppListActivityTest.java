/*
 * Drives the traffic-usage flow. Before each test, one app with uid UID is installed and given
 * Wi-Fi and mobile traffic in NetworkStatsStandIn. The tests then check that CheckPermissions
 * opens InstalledAppListActivity only with READ_PHONE_STATE, that the app's row shows its received
 * megabytes, and that the info button's popup shows per-network totals and hides the blur when
 * dismissed. Both tests also expect every network stats session that was opened to be closed.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.INetworkStatsService;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvovan.speed.test.wifi.meter.R;

import netstats.NetworkStatsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppListActivityTest {
    /**
     * 1024 × 1024 = 1,048,576 bytes, so 3 * MB is 3,145,728 bytes.
     */
    private static final int MB = 1024 * 1024;
    private static final int UID = 10123;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NetworkStatsStandIn netstats = new NetworkStatsStandIn();

    @Before
    public void installAnAppWithTraffic() {
        netstats.subscriberId = "310260000000001";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // true holds the Wi-Fi traffic (3 MB received, 1 MB sent) and false holds the mobile
        // traffic (2 MB received, 0.5 MB sent), as the popup lines checked below show.
        netstats.put(UID, true, 3 * MB, MB);
        netstats.put(UID, false, 2 * MB, MB / 2);
        // The service is registered before any activity is created, so every network stats query
        // in both tests reaches this data.
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, netstats.service());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.reader";
        // The app was installed one hour (3,600,000 ms) before the test.
        info.firstInstallTime = System.currentTimeMillis() - 3_600_000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = UID;
        // This label is the name the row must show.
        info.applicationInfo.nonLocalizedLabel = "Reader";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void withThePermissionListsTheAppsReceivedMegabytesAndItsUsagePopup() {
        // The permission is granted before setup, so onCreate's check passes and no request is
        // made.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CheckPermissions check = Robolectric.setupActivity(CheckPermissions.class);
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(InstalledAppListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(check.isFinishing());

        // The list is built with the exact intent that CheckPermissions started.
        InstalledAppListActivity activity = Robolectric.buildActivity(InstalledAppListActivity.class, next).setup().get();
        // The row's usage counts received bytes only: 3 MB over Wi-Fi plus 2 MB over mobile gives
        // 5 MB, and the 1.5 MB sent is left out.
        View row = rowOfTheApp(activity);
        assertEquals("Reader", ((TextView) row.findViewById(R.id.package_list_name)).getText().toString());
        // Wi-Fi and mobile: the mobile query asks for the SIM's traffic, not the device's.
        assertEquals("5 MB", ((TextView) row.findViewById(R.id.package_list_usage)).getText().toString());

        row.findViewById(R.id.info_item_btn).performClick();
        // The popup lines repeat the four totals stored in the before method: 3, 1, 2 and 0.5 MB.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wi-Fi received: 3/0\nWi-Fi sent: 1/0\nMobile received: 2/0\nMobile sent: 0.5/0",
                shadowOf(popup).getMessage().toString());
        View blur = activity.findViewById(R.id.blur_layout);
        // The blur is visible while the popup is open, and it must be hidden by the popup's
        // dismiss listener.
        assertEquals(View.VISIBLE, blur.getVisibility());
        popup.dismiss();
        // Dismiss listeners run through the main looper, so the looper is idled before the blur is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, blur.getVisibility());
        // readTotals closes each NetworkStats it opens, so no session stays open after the Wi-Fi
        // and mobile queries.
        assertEquals(0, netstats.openSessions);
    }

    /**
     * Searches the adapter for the item with UID, because the row's position depends on which
     * other packages are installed.
     */
    private static View rowOfTheApp(InstalledAppListActivity activity) {
        ListView list = activity.findViewById(R.id.installedAppListView);
        ListAdapter adapter = list.getAdapter();
        int position = 0;
        while (((ApplicationItem) adapter.getItem(position)).uid != UID) position++;
        return adapter.getView(position, null, list);
    }

    @Test
    public void withoutThePermissionAsksForItAndOpensTheListOnlyOnceGranted() {
        // No permission is granted in this test, so onCreate requests it instead of opening the
        // list.
        CheckPermissions refused = Robolectric.setupActivity(CheckPermissions.class);
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS. Nothing follows it, because a denial only finishes.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(refused).getNextStartedActivity().getAction());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(refused.isFinishing());

        CheckPermissions granted = Robolectric.setupActivity(CheckPermissions.class);
        // Discards the recorded permission request, so the next started activity is the one opened
        // by the grant.
        shadowOf(granted).getNextStartedActivity();
        // Reuses the earlier request's code and permissions; both activities request with code 1.
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(InstalledAppListActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());

        // A row bound without it closes the Wi-Fi query it made all the same.
        rowOfTheApp(Robolectric.buildActivity(InstalledAppListActivity.class).setup().get());
        assertEquals(0, netstats.openSessions);
    }
}
