/*
 * Binds each Device in the caller's list to a device_item row showing a numbered label, its IP and
 * its MAC. The list is held by reference, so the item count and rows follow whatever the caller
 * adds once it notifies the adapter. Binding any row hides the given progress view.
 */
package com.talvovan.speed.test.wifi.meter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovan.speed.test.wifi.meter.R;
import com.stealthcopter.networktools.subnet.Device;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    private List<Device> deviceList;
    private Context context;
    private View progress;

    public DeviceAdapter(List<Device> deviceList, Context context, View progress) {
        this.deviceList = deviceList;
        this.context = context;
        this.progress = progress;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Device device = deviceList.get(position);
        // The label comes from position, not from the device: position 0 reads "Device 1", so the
        // numbers follow list order.
        holder.deviceName.setText("Device " + (position + 1));
        holder.deviceIp.setText("IP: " + device.ip);
        holder.deviceMac.setText("MAC: " + device.mac);
        // Hidden on every bind, so the spinner ends as soon as the first row is drawn.
        progress.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return deviceList.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName, deviceIp, deviceMac;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.device_name);
            deviceIp = itemView.findViewById(R.id.device_ip);
            deviceMac = itemView.findViewById(R.id.device_mac);
        }
    }
}
