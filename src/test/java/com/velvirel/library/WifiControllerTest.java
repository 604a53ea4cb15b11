/*
 * Checks WifiController against the static fields it shares with ApiClient. The stored device
 * address is copied into ApiClient.serverAddress. The connected SSID and the scan results decide
 * whether the device network is present. Starting the device sends a start command to a local
 * DeviceServer and loads the device page into a WebView, whose JavaScript bridge queues the
 * records the page pushes. setUp builds a fresh activity and controller, but ApiClient fields are
 * static, so each test sets the values it depends on before calling the controller.
 */
package com.velvirel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.net.InetAddress;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiControllerTest {
    private AppCompatActivity activity;
    private WifiController wifi;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        wifi = new WifiController(activity);
    }

    @Test
    public void restoreDeviceIpReadsTheStoredAddress() {
        // commit rather than apply writes the address synchronously, before restoreDeviceIp reads
        // it back.
        ApiClient.prefs.edit().putString("pref_current_device_ip", "127.0.0.1:8123").commit();
        wifi.restoreDeviceIp();
        assertEquals("127.0.0.1:8123", ApiClient.serverAddress);
    }

    @Test
    public void networkChecksMatchTheSsidWithOrWithoutQuotes() throws Exception {
        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The raw bytes 127, 0, 4, 20 must come back as dotted text in ApiClient.localAddress once
        // the connection check has run.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {127, 0, 4, 20}));
        shadowOf(info).setSSID("StateChanger");
        shadowOf(manager).setConnectionInfo(info);
        assertTrue(wifi.isConnectedToNetwork());
        assertEquals("127.0.4.20", ApiClient.localAddress);
        // The same WifiInfo object now reports another SSID and the check fails, so the SSID is
        // read on every call rather than kept from the first one.
        shadowOf(info).setSSID("Other");
        assertFalse(wifi.isConnectedToNetwork());

        // Each case is a scan SSID and the expected result. The quoted and bare names both match,
        // but a longer name that only starts with the same text must not match.
        String[][] cases = {{"\"StateChanger\"", "true"}, {"StateChanger", "true"}, {"StateChanger5G", "false"}};
        for (String[] c : cases) {
            ScanResult scan = new ScanResult();
            scan.SSID = c[0];
            shadowOf(manager).setScanResults(Collections.singletonList(scan));
            // c[0] is the assertion message, so a failure names the SSID that broke.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), wifi.isNetworkFound());
        }
    }

    @Test
    public void startDeviceSendsStartAndQueuesWhatThePagePushes() throws Exception {
        // With an empty address startDevice shows this toast and stops before any server is
        // contacted.
        ApiClient.serverAddress = "";
        wifi.startDevice();
        assertEquals("IP is empty! ", ShadowToast.getTextOfLatestToast());

        try (DeviceServer device = new DeviceServer()) {
            ApiClient.serverAddress = device.address();
            wifi.startDevice();
            // Idling the main looper runs the posted work, so the command has been sent before
            // nextCommand reads it.
            shadowOf(getMainLooper()).idle();
            assertEquals("command=t\n", device.nextCommand());
        }
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        // Assumes startDevice added a FrameLayout as the last child of the content view, holding
        // the WebView as its first child.
        WebView page = (WebView) ((FrameLayout) frame.getChildAt(frame.getChildCount() - 1)).getChildAt(0);
        assertEquals("http://" + ApiClient.serverAddress + "/sc", shadowOf(page).getLastLoadedUrl());
        WifiController.JsInterface bridge = (WifiController.JsInterface) shadowOf(page).getJavascriptInterface("StateChangerPlugin");
        // Of the three pushes only the ten-field numeric record is queued: nine fields are too
        // few, and "nan" in the tenth field rejects the third. Once it is taken, the queue reports
        // empty as an empty string, not null.
        bridge.message("1|2|3|4|5|6|7|8|9");
        bridge.message("1|2|3|4|5|6|7|8|9|nan");
        bridge.message("1|2|3|4|5|6|7|8|9|10");
        assertEquals("1|2|3|4|5|6|7|8|9|10", wifi.pollMessage());
        assertEquals("", wifi.pollMessage());
    }
}
