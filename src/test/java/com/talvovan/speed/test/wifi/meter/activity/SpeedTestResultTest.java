/*
 * Checks SpeedTestResult against the myspeed database. With two rows in table employees, the list
 * shows both, and a tapped row opens ResultActivity with that row's download and upload. Without
 * the table, the list is empty, the screen stays open, and the more-info button opens HomeActivity
 * and finishes.
 */
package com.talvovan.speed.test.wifi.meter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvovan.speed.test.wifi.meter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestResultTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSavedTestsAndOpensTheTappedOne() {
        SQLiteDatabase db = app.openOrCreateDatabase("myspeed", Context.MODE_PRIVATE, null);
        // Creates the table that SpeedTestResult reads, in the column order Employee's constructor
        // takes.
        db.execSQL("CREATE TABLE employees (id INTEGER PRIMARY KEY, date TEXT, download TEXT, upload TEXT)");
        db.execSQL("INSERT INTO employees VALUES (?, ?, ?, ?)", new Object[]{1, "01.12.2026", "50.1", "10.2"});
        db.execSQL("INSERT INTO employees VALUES (?, ?, ?, ?)", new Object[]{2, "02.12.2026", "80.5", "20.7"});
        // The connection is closed before the activity opens the database itself.
        db.close();

        SpeedTestResult activity = Robolectric.setupActivity(SpeedTestResult.class);
        ListView list = activity.findViewById(R.id.listViewEmployees);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 must be the second inserted row, so the list keeps the insertion order here.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("02.12.2026", text(row, R.id.textViewDate));
        assertEquals("80.5", text(row, R.id.textViewDownload));
        assertEquals("20.7", text(row, R.id.textViewUpload));

        // Clicks position 1 with id 2; the started intent must carry that row's values.
        list.performItemClick(row, 1, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        // The same intent is passed on to ResultActivity, so the extras are checked end to end:
        // "80.5" must show as "Download: 80.5".
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("Download: 80.5", text(result.getWindow().getDecorView(), R.id.download));
        assertEquals("Upload: 20.7", text(result.getWindow().getDecorView(), R.id.upload));
    }

    @Test
    public void withoutTheTableTheListIsEmptyAndMoreInfoOpensHome() {
        // In this test's database no employees table is created, so loading the list must neither
        // fill it nor finish the activity.
        SpeedTestResult activity = Robolectric.setupActivity(SpeedTestResult.class);
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewEmployees)).getCount());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.more_info_btn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
