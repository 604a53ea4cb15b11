/*
 * Tests the recording screen of MainActivity end to end over Wi-Fi, Bluetooth LE and USB. setUp
 * starts a DeviceServer and stores its address as the current device. Pipe-separated records then
 * become CSV rows in the file at ApiClient.dataStore.filePath and points on the left, centre and
 * right charts, taken from the fourth, seventh and tenth fields. press clicks a button and returns
 * the RecordFragment's graph fragment. Tests idle the main looper for set times because recording,
 * charting and the chronometer all run as posted work. The BLE and USB tests reuse the set-up
 * helpers of BleControlTest and UsbControllerTest.
 */
package com.velvirel.statechangerplugin;

import static android.os.Looper.getMainLooper;
import static app.charts.MultiLineChartFragmentTest.charted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.charts.MultiLineChartFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.velvirel.library.ApiClient;
import com.velvirel.library.BleControlTest;
import com.velvirel.library.DeviceServer;
import com.velvirel.library.SensorConfigActivity;
import com.velvirel.library.SensorScanActivity;
import com.velvirel.library.UartService;
import com.velvirel.library.UsbControllerTest;
import com.velvirel.statechangerplugin.chart.MainActivityChart;
import com.velvirel.statechangerplugin.files.FileListActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import l5.g_2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    /**
     * Same order as CHARTS: the site button at each index selects the chart at that index.
     */
    private static final int[] SITES = {R.id.btnRecordLeft, R.id.btnRecordCenter, R.id.btnRecordRight};
    /**
     * Ten fields; the fourth, seventh and tenth (0.5, 0.6, 0.7) are charted on the left, centre
     * and right.
     */
    private static final String RECORD = "1|10|20|0.5|11|21|0.6|12|22|0.7";
    private static final int[] CHARTS = {R.id.chart_left, R.id.chart_center, R.id.chart_right};
    private DeviceServer device;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The data file can only be written when external storage reports mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // lastMessage is static, so a record left by an earlier test is cleared before this one
        // starts.
        ApiClient.lastMessage = "";
        device = new DeviceServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_current_device_ip", device.address()).commit();
        // The activity is built after the address is committed so it starts with this test's
        // server as the device.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric leaves the window GONE, which keeps the chronometer from ticking.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        idle(0);
        // The permission request that WifiController makes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        device.close();
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(View button) {
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private MultiLineChartFragment press(int button) {
        activity.findViewById(button).performClick();
        idle(0);
        // Assumes main_container currently holds a RecordFragment; any other fragment there fails
        // the cast.
        return ((RecordFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).graphFragment;
    }

    private MultiLineChartFragment start() throws Exception {
        MultiLineChartFragment chart = press(R.id.btnRecordWIFI);
        // Every Wi-Fi start sends exactly this command, so each test that starts recording reads
        // it first.
        assertEquals("command=t\n", device.nextCommand());
        return chart;
    }

    /** RECORD became a CSV row after the header and a sample on each site chart. */
    private static void assertRecorded(MultiLineChartFragment chart) throws Exception {
        // Header plus one data row.
        assertEquals(2, rows().size());
        // endsWith is used because the row's leading columns are added by the recorder and are not
        // matched here; the tail is RECORD with pipes turned into commas.
        assertTrue(rows().get(1).endsWith(",1,10,20,0.5,11,21,0.6,12,22,0.7"));
        assertEquals(List.of(0.5f), charted(chart, R.id.chart_left));
        assertEquals(List.of(0.6f), charted(chart, R.id.chart_center));
        assertEquals(List.of(0.7f), charted(chart, R.id.chart_right));
    }

    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static List<String> rows() throws Exception {
        // filePath points at the file of the current or last recording.
        return Files.readAllLines(Paths.get(ApiClient.dataStore.filePath));
    }

    @Test
    public void wifiButtonRecordsTheDeviceUntilPressedAgain() throws Exception {
        MultiLineChartFragment chart = start();
        View wifi = activity.findViewById(R.id.btnRecordWIFI);
        // While Wi-Fi records, the other transports are hidden, the button turns into a close
        // icon, and the site buttons, chronometer and device menu items appear.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRecordBLE).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRecordUSB).getVisibility());
        assertEquals(R.drawable.ic_close_black_24dp, icon(wifi));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_site_buttons).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chronometer).getVisibility());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.send_command).isVisible() && menu.findItem(R.id.set_wifi).isVisible());

        // Of four pushes, the third has only nine fields and the fourth has nan, so just two rows
        // follow the header and each chart gets two points.
        DeviceServer.push(activity, RECORD);
        DeviceServer.push(activity, "2|10|20|1|11|21|2|12|22|3");
        DeviceServer.push(activity, "3|10|20|1|11|21|2|12|22");
        DeviceServer.push(activity, "4|10|20|nan|11|21|2|12|22|3");
        idle(100);
        List<String> rows = rows();
        assertEquals(3, rows.size());
        assertTrue(rows.get(1).endsWith(",1,10,20,0.5,11,21,0.6,12,22,0.7"));
        assertTrue(rows.get(2).endsWith(",2,10,20,1,11,21,2,12,22,3"));
        assertEquals(List.of(0.5f, 1f), charted(chart, R.id.chart_left));
        assertEquals(List.of(0.6f, 2f), charted(chart, R.id.chart_center));
        assertEquals(List.of(0.7f, 3f), charted(chart, R.id.chart_right));
        // With no chart-samples preference set, the visible X range maximum is 0; the site test
        // sets it to 2.
        assertEquals(0f, ((LineChart) chart.requireView().findViewById(R.id.chart_left)).getVisibleXRangeMaximum(), 0f);

        shadowOf(activity).clickMenuItem(R.id.set_wifi);
        assertEquals(SensorConfigActivity.class.getName(), started());

        wifi.performClick();
        idle(0);
        assertEquals("command=f\n", device.nextCommand());
        // After stopping, a direct write to dataStore no longer adds a row, so the file stays at
        // three lines.
        ApiClient.dataStore.write("5|10|20|1|11|21|2|12|22|3");
        assertEquals(3, rows().size());
        assertEquals(R.drawable.ic_wifi_black_24dp, icon(wifi));
        assertEquals(R.drawable.ic_usb_black_24dp, icon(activity.findViewById(R.id.btnRecordUSB)));
        assertEquals(R.drawable.ic_bluetooth_searching_black_24dp, icon(activity.findViewById(R.id.btnRecordBLE)));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_site_buttons).getVisibility());
        assertEquals(activity.getString(R.string.record_prompt),
                ((TextView) activity.findViewById(R.id.recording_status_text)).getText().toString());
        assertEquals(activity.getString(R.string.toast_recording_stop), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.findItem(R.id.send_command).isVisible());

        // With no server address, pressing Wi-Fi opens SensorScanActivity instead of recording.
        ApiClient.serverAddress = "";
        wifi.performClick();
        assertEquals(SensorScanActivity.class.getName(), started());
    }

    @Test
    public void anAddressSetInSettingsIsUsedWithoutARestart() throws Exception {
        try (DeviceServer other = new DeviceServer()) {
            // The address is changed after the activity has started, yet the press reaches the new
            // server, so it is read when recording starts.
            ApiClient.prefs.edit().putString("pref_current_device_ip", other.address()).commit();
            press(R.id.btnRecordWIFI);
            assertEquals("command=t\n", other.nextCommand());
        }
    }

    @Test
    public void navigationOpensSettingsAndTheRecordingsList() {
        activity.findViewById(R.id.btn_nav_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started());
        activity.findViewById(R.id.btn_nav_files).performClick();
        assertEquals(FileListActivity.class.getName(), started());
    }

    @Test
    public void eachSiteButtonChartsOnlyItsSiteAndRestartsTheTimerWithoutQueuedRecords() throws Exception {
        // A chart-samples value of "2" gives each site chart a visible X range of 2.
        ApiClient.prefs.edit().putString("pref_key_chart_samples", "2").commit();
        MultiLineChartFragment chart = start();
        Chronometer timer = activity.findViewById(R.id.chronometer);
        for (int site = 0; site < 3; site++) {
            idle(500);
            // A record pushed before the site press must never be charted or written; pressing
            // drops it along with restarting the timer.
            DeviceServer.push(activity, "1|0|0|9|0|0|9|0|0|9");
            // Robolectric's clock does not move during performClick, so the chronometer base must
            // equal this reading exactly.
            long pressed = SystemClock.elapsedRealtime();
            activity.findViewById(SITES[site]).performClick();
            assertEquals(pressed, timer.getBase());
            DeviceServer.push(activity, "2|0|0|1|0|0|2|0|0|3");
            idle(100);
            for (int other = 0; other < 3; other++) {
                LineChart line = chart.requireView().findViewById(CHARTS[other]);
                assertEquals(other == site ? View.VISIBLE : View.GONE, line.getVisibility());
                // Earlier sites keep their points. For example, at the right site the left chart
                // holds [1], the centre [2] and the right [3], and the charts of later sites are
                // still empty.
                assertEquals(other <= site ? List.of(other + 1f) : List.of(), charted(chart, CHARTS[other]));
            }
            assertEquals(2f, ((LineChart) chart.requireView().findViewById(CHARTS[site])).getVisibleXRangeMaximum(), 0f);
        }
        // Header plus the three records pushed after presses; none of the records pushed before a
        // press was written.
        assertEquals(4, rows().size());
    }

    @Test
    public void theSessionTimeStopsTheRecordingOpensItsChartAndSyncsIt() throws Exception {
        // With this session time, recording is still on after 500 ms and stopped by 1000 ms. Sync
        // on makes the finished file go to the media scanner.
        ApiClient.prefs.edit().putString("pref_key_session_time", "0.01").putBoolean("pref_key_sync", true).commit();
        start();
        idle(500);
        assertEquals(R.drawable.ic_close_black_24dp, icon(activity.findViewById(R.id.btnRecordWIFI)));
        idle(500);
        assertEquals("command=f\n", device.nextCommand());
        assertEquals(MainActivityChart.class.getName(), started());
        // The scan request arrives off the main thread, so this polls up to 500 times 10 ms for
        // it.
        for (int i = 0; i < 500 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(List.of(ApiClient.dataStore.filePath), List.copyOf(ShadowMediaScannerConnection.getSavedPaths()));

        // A session time of "0" sets no limit: the recording is still running after 2 s.
        ApiClient.prefs.edit().putString("pref_key_session_time", "0").commit();
        start();
        idle(2000);
        assertEquals(R.drawable.ic_close_black_24dp, icon(activity.findViewById(R.id.btnRecordWIFI)));
    }

    @Test
    public void bleButtonRecordsTheBondedSensorUntilPressedAgain() throws Exception {
        // The UART service is bound and the sensor bonded before the press, so the BLE button
        // finds a device to connect to.
        ServiceController<UartService> service = BleControlTest.bindUartService(activity.getApplication());
        BluetoothDevice sensor = BleControlTest.pairSensor();
        MultiLineChartFragment chart = press(R.id.btnRecordBLE);
        idle(100);
        BluetoothGattService uart = BleControlTest.uart();
        // The sensor answers the connection with the UART service and sends RECORD through it.
        BleControlTest.send(BleControlTest.answer(sensor, uart), uart, RECORD);
        idle(100);
        assertRecorded(chart);

        press(R.id.btnRecordBLE);
        // A second press makes the UART service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bleConnectsOnceTheUserTurnsBluetoothOn() throws Exception {
        BleControlTest.bindUartService(activity.getApplication());
        BluetoothDevice sensor = BleControlTest.pairSensor();
        // With Bluetooth off, the press asks to enable it with request code 2, and no GATT
        // connection is opened until that request is answered.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        press(R.id.btnRecordBLE);
        idle(100);
        IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, enable.requestCode);
        assertTrue(shadowOf(sensor).getBluetoothGatts().isEmpty());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        ShadowBluetoothGatt gatt = BleControlTest.answer(sensor, BleControlTest.uart());
        idle(1000);
        // Once enabled, the start command written to the sensor is "t" followed by two newlines.
        assertEquals("t\n\n", new String(gatt.getLatestWrittenBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void usbButtonRecordsTheAttachedDeviceUntilPressedAgain() throws Exception {
        UsbControllerTest.bindUsbService(activity.getApplication());
        UsbDevice usb = UsbControllerTest.attach("/dev/bus/usb/002/002", 0x2341, 0x0043);
        MultiLineChartFragment chart = press(R.id.btnRecordUSB);
        idle(100);
        // Sending the permission pending intent with EXTRA_PERMISSION_GRANTED true grants access,
        // after which the port opens.
        UsbControllerTest.permissionRequest().send(activity, 0, new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        UsbControllerTest.await(() -> g_2.portOf(usb) != null && g_2.portOf(usb).isOpen());
        // The newline ends the record, since the port is read as lines.
        g_2.portOf(usb).feed((RECORD + "\n").getBytes(StandardCharsets.UTF_8));
        // Polled every 50 ms.
        UsbControllerTest.await(() -> {
            idle(50);
            return !charted(chart, R.id.chart_left).isEmpty();
        });
        assertRecorded(chart);
        idle(2000);
        // Within 2 s the start command "t" and a newline has been written to the port.
        assertEquals("t\n", new String(g_2.portOf(usb).takeWritten(), StandardCharsets.UTF_8));

        press(R.id.btnRecordUSB);
        // Stopping USB recording unbinds the service connection.
        assertFalse(shadowOf(activity.getApplication()).getUnboundServiceConnections().isEmpty());
    }
}
