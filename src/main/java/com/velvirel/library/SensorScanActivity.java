/*
 * Runs device discovery through WifiController and shows the found sensors in a ListView built in
 * code. DeviceListAdapter gets the list, this activity and the same controller that found them.
 */
package com.velvirel.library;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the sensors configured in the preference_config_sensor setting. The config button of a
 * row makes its IP the device address and opens SensorConfigActivity.
 */
public class SensorScanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiController wifiController = new WifiController(this);
        wifiController.discoverDevices();
        ListView deviceList = new ListView(this);
        deviceList.setAdapter(new DeviceListAdapter(wifiController.getDevices(), this, wifiController));
        setContentView(deviceList);
    }
}
