/*
 * Discovers the configured sensors and takes the first whose IP equals ApiClient.serverAddress. It
 * fills the shared ApiClient.records list with name/value maps for that sensor's fields and for
 * the profile owner, then shows SensorSettingsFragment over the whole content area. The list is
 * cleared first, so it holds only this sensor's rows and stays empty when no sensor matches.
 */
package com.velvirel.library;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.statechanger.main.Sensor;
import app.statechanger.main.SensorSettingsFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen of the chosen sensor, the configured one whose IP is ApiClient.serverAddress.
 * Its parameters and its owner, the profile's user, fill ApiClient.records, the rows that
 * SensorSettingsFragment lists.
 */
public class SensorConfigActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiController wifiController = new WifiController(this);
        wifiController.discoverDevices();
        ApiClient.records.clear();
        for (Sensor sensor : wifiController.getDevices()) {
            if (sensor.getIpAddress().equals(ApiClient.serverAddress)) {
                ApiClient.records.add(record("name", sensor.getName()));
                ApiClient.records.add(record("ipAddress", sensor.getIpAddress()));
                ApiClient.records.add(record("location", sensor.getLocation()));
                ApiClient.records.add(record("date", sensor.getDate()));
                ApiClient.records.add(record("time", sensor.getTime()));
                ApiClient.records.add(record("switchStatus", sensor.getState()));
                ApiClient.records.add(record("ownerName", ApiClient.cacheStore.getName()));
                ApiClient.records.add(record("ownerEmail", ApiClient.cacheStore.getLabel()));
                // Stops at the first match, so a duplicated IP still contributes only one sensor's
                // rows.
                break;
            }
        }
        // On recreation the fragment manager restores the existing fragment, so replacing only on
        // a first start avoids rebuilding it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SensorSettingsFragment())
                    .commit();
        }
    }

    /**
     * Each row is a map with two keys; for example, record("date", d) gives parameterName "date"
     * and parameterValue d.
     */
    private static Map<String, Object> record(String name, String value) {
        Map<String, Object> record = new HashMap<>();
        record.put("parameterName", name);
        record.put("parameterValue", value);
        return record;
    }
}
