/*
 * Hosts the preference screen. The activity puts SettingsFragment into its settings container and
 * maps the action bar up arrow to back. The fragment loads the preferences from XML, wires the
 * WIFI IP entry to open the scan screen and listens on ApiClient.prefs, the static
 * SharedPreferences that the recording code also reads. Each change passes through
 * onSharedPreferenceChanged, which refreshes the WIFI IP summary, replaces numbers that fail to
 * parse with defaults and switches off the other filters when one is turned on. Shortly after
 * creation, every stored value is replayed through the same listener so the summaries show the
 * saved values.
 */
package com.velvirel.statechangerplugin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.velvirel.library.ApiClient;
import com.velvirel.library.WifiController;

import java.util.Map;
import java.util.Objects;

public class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the activity after the default back handling, so both up and back leave the
        // settings screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow, which onOptionsItemSelected handles as a back press.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates edited values, refreshes summaries and keeps the filter switches exclusive. It
     * listens on the static ApiClient.prefs from onCreatePreferences until onDestroy.
     */
    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        private static final String TAG = SettingsActivity.class.getSimpleName();

        /**
         * Opens the WIFI scan screen, and returning true marks the click as handled.
         */
        private boolean onWifiIpClicked(Preference preference) {
            WifiController wifiController = new WifiController(requireActivity());
            wifiController.openScanActivity();
            return true;
        }

        // Replays every stored preference through the change listener to refresh the summaries
        private void notifyAllPreferences() {
            Map<String, ?> allPrefs = ApiClient.prefs.getAll();
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                // The loop ends at the first entry with a null key or value, so entries after it
                // are not replayed.
                if (entry.getKey() == null || entry.getValue() == null) {
                    break;
                }
                Log.d(TAG, entry.getKey() + " : " + entry.getValue().toString());
                // Passing each stored key runs the matching branch of onSharedPreferenceChanged
                // once for its saved value.
                onSharedPreferenceChanged(ApiClient.prefs, entry.getKey());
            }
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy");
            // Pairs with the registration in onCreatePreferences. ApiClient.prefs is static and outlives this
            // fragment, so the listener has to be removed here.
            ApiClient.prefs.unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.d(TAG, "key " + key);
            // Refreshed on every change, whatever the key, so the summary follows
            // ApiClient.serverAddress.
            Preference wifiGetIp = findPreference("pref_key_current_device_wifi_ip");
            if (wifiGetIp != null) {
                wifiGetIp.setSummary(getString(R.string.pref_key_wifi_scan_summary, ApiClient.serverAddress));
            }

            // Session time accepts any float. Example: "abc" throws NumberFormatException, is
            // replaced by "0", and the summary then shows 0. setText stores the value, which calls
            // this listener again with text that now parses.
            if (key.equals("pref_key_session_time")) {
                EditTextPreference numberPreference = findPreference("pref_key_session_time");
                if (numberPreference != null) {
                    try {
                        Float.parseFloat(numberPreference.getText());
                    } catch (NumberFormatException e) {
                        Log.e(TAG, Objects.requireNonNull(e.getMessage()));
                        numberPreference.setText("0");
                    }
                    numberPreference.setSummary(getString(R.string.pref_key_session_time_summary, numberPreference.getText()));
                }
            }

            // Chart samples must be an integer. "2.5" fails Integer.parseInt and is reset to "0".
            if (key.equals("pref_key_chart_samples")) {
                EditTextPreference numberPreference = findPreference("pref_key_chart_samples");
                if (numberPreference != null) {
                    try {
                        Integer.parseInt(numberPreference.getText());
                    } catch (NumberFormatException e) {
                        Log.e(TAG, Objects.requireNonNull(e.getMessage()));
                        numberPreference.setText("0");
                    }
                    numberPreference.setSummary(getString(R.string.pref_key_chart_samples_summary, numberPreference.getText()));
                }
            }

            // Queue samples fall back to 40 instead of 0 when the text is not an integer.
            if (key.equals("pref_key_queue_samples")) {
                EditTextPreference numberPreference = findPreference("pref_key_queue_samples");
                if (numberPreference != null) {
                    try {
                        Integer.parseInt(numberPreference.getText());
                    } catch (NumberFormatException e) {
                        Log.e(TAG, Objects.requireNonNull(e.getMessage()));
                        numberPreference.setText("40");
                    }
                    numberPreference.setSummary(getString(R.string.pref_key_queue_samples_summary, numberPreference.getText()));
                }
            }

            // The filters are mutually exclusive: enabling one switches the others off
            if (key.equals("pref_key_filter_sg")) {
                SwitchPreferenceCompat filterSg = findPreference("pref_key_filter_sg");
                SwitchPreferenceCompat filterLp = findPreference("pref_key_filter_lp");
                SwitchPreferenceCompat filterAvg = findPreference("pref_key_filter_avg");
                SwitchPreferenceCompat filterPoints = findPreference("pref_key_filter_points");

                // requireNonNull throws if a switch is missing from the preference XML.
                Objects.requireNonNull(filterSg);
                boolean filterStatus = filterSg.isChecked();
                // Each setChecked(false) fires this listener for that key, but that switch is then
                // off. Nothing more is cleared, and the calls do not loop.
                if (filterStatus) {
                    Objects.requireNonNull(filterLp);
                    filterLp.setChecked(false);
                    Objects.requireNonNull(filterAvg);
                    filterAvg.setChecked(false);
                    Objects.requireNonNull(filterPoints);
                    filterPoints.setChecked(false);
                }
            }
            // Same rule as the sg branch, with the lp switch as the one turned on.
            if (key.equals("pref_key_filter_lp")) {
                SwitchPreferenceCompat filterSg = findPreference("pref_key_filter_sg");
                SwitchPreferenceCompat filterLp = findPreference("pref_key_filter_lp");
                SwitchPreferenceCompat filterAvg = findPreference("pref_key_filter_avg");
                SwitchPreferenceCompat filterPoints = findPreference("pref_key_filter_points");

                Objects.requireNonNull(filterLp);
                boolean filterStatus = filterLp.isChecked();
                if (filterStatus) {
                    Objects.requireNonNull(filterSg);
                    filterSg.setChecked(false);
                    Objects.requireNonNull(filterAvg);
                    filterAvg.setChecked(false);
                    Objects.requireNonNull(filterPoints);
                    filterPoints.setChecked(false);
                }
            }
            // Same rule, with the avg switch as the one turned on.
            if (key.equals("pref_key_filter_avg")) {
                SwitchPreferenceCompat filterSg = findPreference("pref_key_filter_sg");
                SwitchPreferenceCompat filterLp = findPreference("pref_key_filter_lp");
                SwitchPreferenceCompat filterAvg = findPreference("pref_key_filter_avg");
                SwitchPreferenceCompat filterPoints = findPreference("pref_key_filter_points");

                Objects.requireNonNull(filterAvg);
                boolean filterStatus = filterAvg.isChecked();
                if (filterStatus) {
                    Objects.requireNonNull(filterLp);
                    filterLp.setChecked(false);
                    Objects.requireNonNull(filterSg);
                    filterSg.setChecked(false);
                    Objects.requireNonNull(filterPoints);
                    filterPoints.setChecked(false);
                }
            }
            // Same rule, with the points switch as the one turned on.
            if (key.equals("pref_key_filter_points")) {
                SwitchPreferenceCompat filterSg = findPreference("pref_key_filter_sg");
                SwitchPreferenceCompat filterLp = findPreference("pref_key_filter_lp");
                SwitchPreferenceCompat filterAvg = findPreference("pref_key_filter_avg");
                SwitchPreferenceCompat filterPoints = findPreference("pref_key_filter_points");

                Objects.requireNonNull(filterPoints);
                boolean filterStatus = filterPoints.isChecked();
                if (filterStatus) {
                    Objects.requireNonNull(filterLp);
                    filterLp.setChecked(false);
                    Objects.requireNonNull(filterSg);
                    filterSg.setChecked(false);
                    Objects.requireNonNull(filterAvg);
                    filterAvg.setChecked(false);
                }
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Loads the screen from XML before the findPreference calls below.
            setPreferencesFromResource(R.xml.settings_preferences, rootKey);
            Preference wifiGetIp = findPreference("pref_key_current_device_wifi_ip");
            if (wifiGetIp != null) {
                wifiGetIp.setOnPreferenceClickListener(this::onWifiIpClicked);
            }
            // Registered here and removed in onDestroy.
            ApiClient.prefs.registerOnSharedPreferenceChangeListener(this);
            // The replay runs 100 ms later on this thread's looper, after onCreatePreferences has returned.
            new Handler().postDelayed(this::notifyAllPreferences, 100);
        }
    }
}
