/*
 * Hosts the navigation buttons and the recording loop. startConnection opens a new CSV through
 * ApiClient.dataStore, starts the WIFI source or registers the BLE or USB one, and schedules poll
 * every 50 ms. poll starts a BLE or USB source once its service is bound, drains queued records
 * into onRecord, which writes them to the CSV and feeds the record screen's chart, and reschedules
 * itself until stopConnection removes it and closes the file. Sign-in results and billing setup
 * end in showAccount or fetchUserInfo, which fill ApiClient.cacheStore and refresh a shown profile
 * screen.
 */
package com.velvirel.statechangerplugin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.velvirel.library.ApiClient;
import com.velvirel.library.BleControl;
import com.velvirel.library.UsbController;
import com.velvirel.library.WifiController;
import com.velvirel.statechangerplugin.files.FileListActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

import app.bill.BillFragment;
import app.bill.BillingManager;
import app.charts.MultiLineChartFragment;
import app.statechanger.main.MeasurementData;

/**
 * The main screen: a row of buttons over the screen they open (record, profile, shop; settings and
 * the recordings list are screens of their own). It runs the recording's source, connects the
 * billing client and signs the user in with Google.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code of the sign-in screen, kept apart from codes 1 and 2, which onActivityResult
     * handles as Bluetooth results.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Delay between polls, so there are at most about 20 polls a second, each draining every
     * queued record.
     */
    private static final long POLL_MILLIS = 50;

    /**
     * Set in onCreate and never cleared here, so getInstance returns the most recently created
     * activity, or null before any.
     */
    private static MainActivity instance;
    private GoogleSignInClient signInClient;
    private WifiController wifiController;
    private BleControl bleControl;
    private UsbController usbController;
    // False while a BLE or USB source waits for its service to bind.
    private boolean sourceStarted;
    /**
     * Bound to the main looper, so poll runs on the UI thread, where it may touch fragments.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // An address set in Settings is used at once. SharedPreferences holds listeners weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener deviceIpListener = (prefs, key) -> {
        if ("pref_current_device_ip".equals(key)) {
            wifiController.restoreDeviceIp();
        }
    };

    /** The running source: WIFI, BLE or USB. */
    public String connectionType = "";

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        // Also sets ApiClient.prefs, which the record screen and its charts read.
        wifiController = new WifiController(this);
        // Loads the stored device address now; later changes reach the controller through
        // deviceIpListener.
        wifiController.restoreDeviceIp();
        // ApiClient.prefs is set by the WifiController constructor, so this registration has to
        // follow it.
        ApiClient.prefs.registerOnSharedPreferenceChangeListener(deviceIpListener);
        bleControl = new BleControl(this);
        usbController = new UsbController(this);

        // requestEmail makes the account's email available, which showAccount stores as the label.
        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        findViewById(R.id.btn_nav_record).setOnClickListener(v -> showScreen(new RecordFragment()));
        findViewById(R.id.btn_nav_profile).setOnClickListener(v -> showScreen(new ProfileFragment()));
        findViewById(R.id.btn_nav_shop).setOnClickListener(v -> showScreen(new BillFragment()));
        findViewById(R.id.btn_nav_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        findViewById(R.id.btn_nav_files).setOnClickListener(v -> startActivity(new Intent(this, FileListActivity.class)));
        // Only on a first start; after recreation the fragment manager restores the screen that
        // was shown.
        if (savedInstanceState == null) {
            showScreen(new RecordFragment());
        }

        // Its finished setup calls fetchUserInfo(); it lists the products and purchases anew.
        BillingManager.skuDetailsList.clear();
        // Both lists are shared statics, so entries left from an earlier activity are cleared
        // before connect refills them.
        BillingManager.purchases.clear();
        BillingManager.connect();
    }

    private void showScreen(Fragment screen) {
        // replace removes the current screen, so main_container holds one screen at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, screen).commit();
    }

    public void showSignInFragment() {
        // The result comes back to onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; then only a
                // warning is logged and the profile stays as it was.
                showAccount(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
            } catch (ApiException e) {
                Log.w(TAG, "Sign-in failed: " + e.getStatusCode());
            }
        } else if (connectionType.equals("BLE") && bleControl.isBound()
                && (requestCode == 1 || (requestCode == 2 && resultCode == RESULT_OK))) {
            // Back from pairing (1) or from turning Bluetooth on (2): BleControl tries again.
            bleControl.connect();
        }
    }

    /** Shows the account already signed in, if any, and updates the profile. */
    public void fetchUserInfo() {
        // Returns the account from an earlier sign-in without showing any screen, or null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            showAccount(account);
        } else {
            // Without an account, the stored choices are still restored, so the profile can show
            // them.
            restoreChoices();
            updateProfile();
        }
    }

    private void showAccount(GoogleSignInAccount account) {
        MeasurementData user = ApiClient.cacheStore;
        user.setName(account.getDisplayName());
        user.setLabel(account.getEmail());
        restoreChoices();
        // The account id becomes ApiClient.separator; signOut puts "#" back.
        ApiClient.separator = account.getId();
        ApiClient.loggedIn = true;

        Uri photo = account.getPhotoUrl();
        if (photo != null) {
            // The photo is fetched off the main thread, where network access is not allowed; the
            // result is applied back on the UI thread.
            new Thread(() -> {
                byte[] bytes = download(photo);
                runOnUiThread(() -> {
                    // bytes is null when the download failed, and is stored as null.
                    user.setPayload(bytes);
                    updateProfile();
                });
            }).start();
        }
        // Refreshes at once with name and email; the photo arrives in a second refresh from the
        // thread.
        updateProfile();
    }

    /** The profile's stored gender and age, signed in or not. */
    private static void restoreChoices() {
        // Preferences keep these as strings, for example "1", which are parsed to int; a missing
        // key gives 0.
        ApiClient.cacheStore.setChannel(Integer.parseInt(ApiClient.prefs.getString("nami_pref_user_gender", "0")));
        ApiClient.cacheStore.setSampleCount(Integer.parseInt(ApiClient.prefs.getString("nami_pref_user_age", "0")));
    }

    private static byte[] download(Uri uri) {
        try (InputStream in = new URL(uri.toString()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream and otherwise blocks for at least one byte, so the
            // loop ends only at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "No photo: " + e.getMessage());
            return null;
        }
    }

    private void updateProfile() {
        // Only the profile screen has data to refresh; any other shown screen is left untouched.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (shown instanceof ProfileFragment) {
            ((ProfileFragment) shown).updateUI();
        }
    }

    public void signOut() {
        signInClient.signOut();
        ApiClient.separator = "#";
        ApiClient.loggedIn = false;
    }

    public Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }

    public void startSensorScan() {
        wifiController.openScanActivity();
    }

    /** Opens a new CSV file and starts the source; its records are then polled on the main thread. */
    public void startConnection(String type) {
        // Set first, because nextRecord, startWhenBound and stopConnection choose the source by
        // this string.
        connectionType = type;
        // A new file is opened before any record can arrive, so the first poll already has
        // somewhere to write.
        ApiClient.dataStore.open("", ApiClient.dataStore.columnHeader);
        sourceStarted = false;
        switch (type) {
            case "BLE":
                bleControl.registerUartReceiver();
                break;
            case "USB":
                usbController.register();
                break;
            default:
                // Any type other than BLE or USB runs as the WIFI source and counts as started at
                // once, since it needs no bind.
                wifiController.startDevice();
                sourceStarted = true;
        }
        // The first poll runs 50 ms later; every poll schedules the next.
        handler.postDelayed(poll, POLL_MILLIS);
    }

    public void stopConnection() {
        // Removed first, so no poll reads from a source that is being stopped.
        handler.removeCallbacks(poll);
        switch (connectionType) {
            case "BLE":
                bleControl.disconnect();
                break;
            case "USB":
                usbController.unregister();
                break;
            default:
                wifiController.stopDevice();
        }
        // Records still queued at the source when it stops are not written; the file closes here.
        ApiClient.dataStore.close();
    }

    /** Drops the records still queued at the source. */
    public void resetBuffers() {
        // An empty string means the source's queue is empty, here as in poll; each dropped record
        // is only logged.
        while (!nextRecord().isEmpty()) {
            Log.d(TAG, "Dropped a queued record");
        }
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!sourceStarted) {
                // Tried on every poll until the source's service is bound; once it returns true it
                // is not called again.
                sourceStarted = startWhenBound();
            }
            // Drains everything queued, so a burst is handled in one poll rather than one record
            // per 50 ms.
            for (String record = nextRecord(); !record.isEmpty(); record = nextRecord()) {
                // USB lines keep the device's newline.
                onRecord(record.trim());
            }
            // Rescheduled on every run; only stopConnection ends the loop.
            handler.postDelayed(this, POLL_MILLIS);
        }
    };

    /** Binding is asynchronous: BLE connects and USB starts once their service is bound. */
    private boolean startWhenBound() {
        if (connectionType.equals("BLE") && bleControl.isBound()) {
            bleControl.connect();
            return true;
        }
        if (connectionType.equals("USB") && usbController.isBound()) {
            usbController.start();
            // The sensor's start command; the two-second delay covers the port opening.
            usbController.writeData("t");
            return true;
        }
        // Neither service is bound yet, so the next poll tries again.
        return false;
    }

    private String nextRecord() {
        switch (connectionType) {
            case "BLE":
                return bleControl.nextReceivedLine();
            case "USB":
                return usbController.pollMessage();
            default:
                return wifiController.pollMessage();
        }
    }

    /**
     * A record TICKS|RED_1|IR_1|RATIO_1|RED_2|IR_2|RATIO_2|RED_3|IR_3|RATIO_3 becomes a CSV row and
     * one sample per site chart: RATIO_1 left, RATIO_2 center, RATIO_3 right.
     */
    private void onRecord(String record) {
        // The raw record is written before parsing, so the CSV keeps it even when no chart is
        // shown.
        ApiClient.dataStore.write(record);
        // quote makes the bar literal; as a bare regex, "|" matches the empty string and would
        // split between every character.
        String[] fields = record.split(Pattern.quote("|"));
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The chart is reached only while the record screen is in main_container; otherwise the
        // samples are only saved.
        MultiLineChartFragment chart = shown instanceof RecordFragment ? ((RecordFragment) shown).graphFragment : null;
        // RecordFragment commits the chart without waiting, so its view may not exist yet.
        if (chart != null && chart.getView() != null) {
            // Fields 3, 6 and 9 hold RATIO_1 to RATIO_3; for example, "10|1|2|0.5|3|4|0.7|5|6|0.9"
            // gives 0.5 left, 0.7 center and 0.9 right.
            chart.updateSamples(ApiClient.parseFloatOrZero(fields[3]), ApiClient.parseFloatOrZero(fields[6]),
                    ApiClient.parseFloatOrZero(fields[9]));
        }
    }
}
