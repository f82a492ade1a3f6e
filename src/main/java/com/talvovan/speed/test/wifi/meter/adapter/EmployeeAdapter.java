/*
 * Turns a list of Employee rows into list items. Each item view is inflated from listLayoutRes
 * only when no recycled view is given. The date, download and upload text views are then filled
 * from the Employee at that position.
 */
package com.talvovan.speed.test.wifi.meter.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talvovan.speed.test.wifi.meter.R;
import com.talvovan.speed.test.wifi.meter.utils.Employee;

import java.util.List;

/**
 * Shows each saved speed test's date, download and upload. The rows are only shown, so the
 * database handle is not used.
 */
public class EmployeeAdapter extends ArrayAdapter<Employee> {
    private final int listLayoutRes;

    public EmployeeAdapter(Context context, int listLayoutRes, List<Employee> employeeList, SQLiteDatabase mDatabase) {
        super(context, listLayoutRes, employeeList);
        this.listLayoutRes = listLayoutRes;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled view is reused as it is. A fresh one is inflated with attachToRoot false,
        // because the list view adds the child itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(listLayoutRes, parent, false);
        }
        // getItem reads from the list passed to the constructor. All three text views are
        // overwritten on every call, so no text from a recycled row's earlier item stays behind.
        Employee employee = getItem(position);
        ((TextView) convertView.findViewById(R.id.textViewDate)).setText(employee.getDate());
        ((TextView) convertView.findViewById(R.id.textViewDownload)).setText(employee.getDownload());
        ((TextView) convertView.findViewById(R.id.textViewUpload)).setText(employee.getUpload());
        return convertView;
    }
}
