/*
 * Fills a list of Sensor rows with name, type, save id and IP address. Each row's config button
 * carries the sensor's IP as its tag. A tap copies that IP into ApiClient.serverAddress before
 * SensorConfigActivity starts, so that screen works against the chosen sensor. setDevices only
 * swaps the list that getCount, getItem and getView read, so the list still needs
 * notifyDataSetChanged to redraw.
 */
package com.velvirel.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.statechanger.main.Ids;
import app.statechanger.main.Layouts;
import app.statechanger.main.Sensor;

import java.util.List;
import java.util.Objects;

/**
 * The device-list adapter
 */
public class DeviceListAdapter extends ArrayAdapter<Sensor> {

    private List<Sensor> devices;
    private final Activity activity;
    private final WifiController launcher;

    DeviceListAdapter(List<Sensor> devices, Activity activity, WifiController launcher) {
        super(activity, android.R.layout.simple_list_item_1, devices);
        this.devices = devices;
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public Sensor getItem(int position) {
        // A null list yields a null item here and a count and id of 0 below.
        if (devices != null)
            return devices.get(position);
        else
            return null;

    }

    void setDevices(List<Sensor> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        if (devices != null)
            return devices.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        if (devices != null)
            return devices.get(position).hashCode();
        else
            return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field below is rewritten, so old values never show
        // through.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            convertView = inflater.inflate(Layouts.sensorListItem, null);
        }

        Sensor device = devices.get(i);

        TextView name = convertView.findViewById(Ids.sensorName);
        name.setText(device.getName());

        TextView type = convertView.findViewById(Ids.sensorType);
        type.setText(device.getDeviceType());

        TextView save = convertView.findViewById(Ids.sensorSaveId);
        save.setText(device.getSaveId());

        TextView ip = convertView.findViewById(Ids.sensorIp);
        ip.setText(device.getIpAddress());

        Button but = convertView.findViewById(Ids.configButton);
        // The tag carries the IP, so the click handler needs neither the position nor the list.
        but.setTag(device.getIpAddress());
        but.setOnClickListener(item -> onItemButtonClick(item));


        return convertView;
    }

    private void onItemButtonClick(View view) {
        // The tag set in getView is turned back into the address string.
        ApiClient.serverAddress = view.getTag().toString();
        Intent intent = new Intent(activity, SensorConfigActivity.class);
        activity.startActivity(intent);
    }
}
