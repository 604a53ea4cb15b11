/*
 * Drives a recording session from one screen. The WIFI, BLE and USB buttons each pass the shared
 * notRecording flag to setRecording, so a press starts a session when idle and stops it when one
 * is running. Starting swaps a fresh chart fragment into MainActivity, opens the connection and
 * switches the button icons, menu items and site button row. A Chronometer measures the session,
 * and each tick runs checkSessionTimeout, which stops the recording after the configured minutes,
 * optionally syncs the data file and opens the chart activity. The left, center and right buttons
 * set ApiClient.lastMessage and restart the clock.
 */
package com.velvirel.statechangerplugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velvirel.library.ApiClient;
import com.velvirel.library.SensorConfigActivity;
import com.velvirel.statechangerplugin.chart.MainActivityChart;

import app.charts.MultiLineChartFragment;

import java.io.File;
import java.util.Objects;

import sync.SyncTask;

public class RecordFragment extends Fragment {
    private static final String TAG = RecordFragment.class.getSimpleName();
    /**
     * Created anew on every start in setRecording. The stop path calls stopChart on it, so
     * stopping needs a prior start.
     */
    public MultiLineChartFragment graphFragment;
    private TextView statusText;
    private ImageButton wifiButton = null;
    private ImageButton bleButton = null;
    private ImageButton usbButton = null;
    // true while no recording runs; passed to setRecording so each button press toggles the state
    boolean notRecording = true;
    private Chronometer timer = null;
    long recordTime = 0;

    private Menu menu;

    // Stops the recording once the configured session time (in minutes) has elapsed; 0 disables the limit
    private void checkSessionTimeout() {
        float duration;
        try {
            // The preference is stored as a string, and a missing key yields "0". Any parse
            // failure is logged and also treated as 0, which turns the limit off.
            duration = Float.parseFloat(Objects.requireNonNull(ApiClient.prefs.getString("pref_key_session_time", String.valueOf(0))));
        } catch (Exception e1) {
            Log.d(TAG, e1.getMessage());
            duration = 0;
        }
        if (duration > 0) {
            // Elapsed time since the chronometer base, which startTimer resets, so the limit
            // counts from the latest start or site button press. Example: a setting of 1.5 gives
            // 1.5 * 60 * 1000 = 90000 ms, so the stop fires on the first tick past 90 s.
            long millis = SystemClock.elapsedRealtime() - timer.getBase();
            if (millis > duration * 60 * 1000) {
                // notRecording is false while the timer runs, so this takes the stop branch. That
                // branch also stops the timer, so no further ticks re-enter this check.
                setRecording(notRecording, MainActivity.getInstance().connectionType);
                Intent mainActivityChartIntent = new Intent(getContext(), MainActivityChart.class);
                if (ApiClient.prefs.getBoolean("pref_key_sync", false)) {
                    // Runs only when the sync preference is on, and is handed the URI of the file
                    // the data store writes to.
                    new SyncTask(MainActivity.getInstance()).execute(MainActivity.getInstance().getFileUri(new File(ApiClient.dataStore.filePath)));
                }
                startActivity(mainActivityChartIntent);
            }
        }
    }
    private void onTimerTick(Chronometer chronometer) {
        // The Chronometer calls this on each tick while started, so the timeout is checked about
        // once per second.
        checkSessionTimeout();
    }

    private void onWifiRecordClicked(View view) {
        Log.d(TAG, "onRecord " + true + " connectionType " + "WIFI IP " + ApiClient.serverAddress);
        // With no server address there is nothing to connect to, so the press starts a sensor scan
        // instead of a recording.
        if (ApiClient.serverAddress.equals("")) {
            MainActivity.getInstance().startSensorScan();
        } else {
            if (!ApiClient.serverAddress.equals("")) {
                setRecording(notRecording, "WIFI");
            }
        }
    }

    private void onBleRecordClicked(View view) {
        setRecording(notRecording, "BLE");
    }

    private void onUsbRecordClicked(View view) {
        setRecording(notRecording, "USB");
    }

    private void onRecordLeftClicked(View view) {
        // Each site button stores its one-letter marker in ApiClient.lastMessage and restarts the
        // clock and buffers through startTimer. The stop path clears the marker again.
        ApiClient.lastMessage = "l";
        startTimer();
    }

    private void onRecordCenterClicked(View view) {
        ApiClient.lastMessage = "c";
        startTimer();
    }

    private void onRecordRightClicked(View view) {
        ApiClient.lastMessage = "r";
        startTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the menu reference used by setRecording gets set.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_record, container, false);

        timer = fragView.findViewById(R.id.chronometer);
        // Ticks drive the session timeout check.
        timer.setOnChronometerTickListener(this::onTimerTick);
        // Hidden until a session starts. startTimer makes it visible.
        timer.setVisibility(View.GONE);

        statusText = fragView.findViewById(R.id.recording_status_text);

        wifiButton = fragView.findViewById(R.id.btnRecordWIFI);
        bleButton = fragView.findViewById(R.id.btnRecordBLE);
        usbButton = fragView.findViewById(R.id.btnRecordUSB);

        // The site button row stays hidden until setRecording starts a session.
        fragView.findViewById(R.id.ll_site_buttons).setVisibility(View.GONE);

        wifiButton.setOnClickListener(this::onWifiRecordClicked);
        bleButton.setOnClickListener(this::onBleRecordClicked);
        usbButton.setOnClickListener(this::onUsbRecordClicked);
        fragView.findViewById(R.id.btnRecordLeft).setOnClickListener(this::onRecordLeftClicked);
        fragView.findViewById(R.id.btnRecordCenter).setOnClickListener(this::onRecordCenterClicked);
        fragView.findViewById(R.id.btnRecordRight).setOnClickListener(this::onRecordRightClicked);

        // Sets the WIFI icon from the current server address now that the button exists.
        updateWifiIcon();
        return fragView;
    }

    /** Its two items stay hidden until a recording starts (see setRecording). */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_record, menu);
        this.menu = menu;
    }

    /** Both commands live on the current device's config screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_command || item.getItemId() == R.id.set_wifi) {
            startActivity(new Intent(getContext(), SensorConfigActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * doRecord true starts a session over the given connection type ("USB", "BLE" or "WIFI"), and
     * false ends the current one. The last line keeps notRecording as its inverse, so the next
     * press toggles back.
     */
    void setRecording(boolean doRecord, String connectionType) {
        Log.d(TAG, "onRecord " + doRecord + " connectionType " + connectionType);
        if (doRecord) {
            // The new chart fragment replaces whatever sits in MainActivity's graph frame, so each
            // session starts with an empty chart.
            graphFragment = new MultiLineChartFragment();
            MainActivity.getInstance().getSupportFragmentManager().beginTransaction().replace(R.id.frame_act_graphview, graphFragment).commit();

            MainActivity.getInstance().startConnection(connectionType);

            // All three buttons are hidden first, then only the one matching connectionType comes
            // back with a close icon, which makes it the stop button. A type matching none of the
            // three leaves all of them hidden.
            usbButton.setVisibility(View.INVISIBLE);
            bleButton.setVisibility(View.INVISIBLE);
            wifiButton.setVisibility(View.INVISIBLE);
            MainActivity.getInstance().findViewById(R.id.ll_site_buttons).setVisibility(View.VISIBLE);
            if (connectionType.equals("USB")) {
                usbButton.setImageResource(R.drawable.ic_close_black_24dp);
                usbButton.setVisibility(View.VISIBLE);
            }
            if (connectionType.equals("BLE")) {
                bleButton.setImageResource(R.drawable.ic_close_black_24dp);
                bleButton.setVisibility(View.VISIBLE);
            }
            if (connectionType.equals("WIFI")) {
                wifiButton.setImageResource(R.drawable.ic_close_black_24dp);
                wifiButton.setVisibility(View.VISIBLE);
            }
            // menu stays null until onCreateOptionsMenu has run.
            if (menu != null) {
                menu.findItem(R.id.send_command).setVisible(true);
                menu.findItem(R.id.set_wifi).setVisible(true);
            }
            startTimer();
        } else {
            // Clears the site marker set by the left, center and right buttons.
            ApiClient.lastMessage = "";
            MainActivity.getInstance().stopConnection();
            graphFragment.stopChart();

            wifiButton.setImageResource(R.drawable.ic_wifi_black_24dp);
            usbButton.setImageResource(R.drawable.ic_usb_black_24dp);
            bleButton.setImageResource(R.drawable.ic_bluetooth_searching_black_24dp);
            usbButton.setVisibility(View.VISIBLE);
            bleButton.setVisibility(View.VISIBLE);
            wifiButton.setVisibility(View.VISIBLE);
            MainActivity.getInstance().findViewById(R.id.ll_site_buttons).setVisibility(View.GONE);
            timer.stop();
            // Rebasing and zeroing recordTime leave the clock at zero for the next session.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.setVisibility(View.GONE);
            recordTime = 0;
            statusText.setText(getString(R.string.record_prompt));
            if (menu != null) {
                menu.findItem(R.id.send_command).setVisible(false);
                menu.findItem(R.id.set_wifi).setVisible(false);
            }
            Toast.makeText(getActivity(), R.string.toast_recording_stop, Toast.LENGTH_SHORT).show();
        }
        notRecording = !doRecord;
    }

    void startTimer() {
        // Stopping and rebasing before start makes every call restart the count from zero, even in
        // the middle of a session. MainActivity's buffers are cleared at the same moment.
        timer.setVisibility(View.VISIBLE);
        timer.stop();
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        statusText.setText(String.format("%s.", getString(R.string.record_in_progress)));
        MainActivity.getInstance().resetBuffers();
    }

    public void updateWifiIcon() {
        // wifiButton is null before onCreateView, so calls made earlier do nothing.
        if (wifiButton != null) {
            Log.d(TAG, "updateWifiIcon IP " + "Singleton.CURRENT_DEVICE_IP " + ApiClient.serverAddress);
            wifiButton.setImageResource(ApiClient.serverAddress.equals("0.0.0.0") ? R.drawable.ic_perm_scan_wifi_black_24dp : R.drawable.ic_wifi_black_24dp);
        }
    }
}
