/*
 * Checks that opening the screen scans the subnet and lists what it finds. Before setup, the
 * activity's device list is swapped for one that records each thread calling add. The test then
 * turns the main looper until a device appears, asserts that all adds came from the test's own
 * thread, and checks the first row and the hidden progress view.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stealthcopter.networktools.subnet.Device;
import com.talvovan.speed.test.wifi.meter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class WhoUseMyWifiActivityTest {

    @Test
    public void listsTheDevicesFoundOnTheSubnetAtTheNextRefresh() throws InterruptedException {
        ActivityController<WhoUseMyWifiActivity> controller = Robolectric.buildActivity(WhoUseMyWifiActivity.class);
        Set<Thread> adders = ConcurrentHashMap.newKeySet();
        // Set before setup() so that every add from onCreate on goes through this override; the
        // recording set is concurrent because add may be called from any thread.
        controller.get().deviceList = new ArrayList<Device>() {
            @Override
            public boolean add(Device device) {
                adders.add(Thread.currentThread());
                return super.add(device);
            }
        };
        WhoUseMyWifiActivity activity = controller.setup().get();
        // The scan runs on its own threads; the build points it at the loopback subnet.
        for (int i = 0; i < 300 && activity.deviceList.isEmpty(); i++) {
            // The loop runs up to 300 rounds of 100 ms, about 30 s, and stops as soon as the list
            // holds a device.
            Thread.sleep(100);
            // Each round runs what was posted to the main looper, so results handed over by the
            // scan reach the list.
            shadowOf(getMainLooper()).idle();
        }
        // Advances the looper clock 5 s and runs the tasks that fall due, so work posted with a
        // delay has run before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only the main thread, which binds the list, adds to it.
        assertEquals(Collections.singleton(Thread.currentThread()), adders);

        RecyclerView list = activity.findViewById(R.id.wifi_devices);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Device 1", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.device_ip)).getText().toString().matches("IP: 127\\.0\\.0\\.\\d+"));
        assertTrue(((TextView) row.findViewById(R.id.device_mac)).getText().toString().startsWith("MAC: "));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }
}
