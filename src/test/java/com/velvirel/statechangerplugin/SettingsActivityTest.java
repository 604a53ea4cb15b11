/*
 * Robolectric tests of the settings screen, driven through its SettingsFragment. setUp points
 * ApiClient.prefs at the app's default preferences, seeds a session time and a server address,
 * builds SettingsActivity and drains the main looper before looking the fragment up by
 * R.id.settings. Each test then changes preferences through the fragment and reads the outcome
 * back from ApiClient.prefs, the preference widgets and their summaries. ApiClient.prefs has to be
 * set before the activity is built, because the tests read and write that same store.
 */
package com.velvirel.statechangerplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.preference.EditTextPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.velvirel.library.ApiClient;
import com.velvirel.library.SensorScanActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String[] FILTERS = {"pref_key_filter_sg", "pref_key_filter_lp", "pref_key_filter_avg", "pref_key_filter_points"};
    private SettingsActivity activity;
    private SettingsActivity.SettingsFragment fragment;

    @Before
    public void setUp() {
        // As SplashActivity does before any screen reads the settings.
        ApiClient.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the seeded session time is in place before the activity
        // is built below.
        ApiClient.prefs.edit().putString("pref_key_session_time", "5").commit();
        ApiClient.serverAddress = "127.0.0.1:8080";
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs whatever the activity posted to the main thread, so the fragment is attached before
        // findFragmentById looks for it.
        shadowOf(getMainLooper()).idle();
        fragment = (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void badNumbersFallBackAndSummariesShowTheKeptValue() {
        // Each row holds the key, the text typed, the value expected in prefs and the summary
        // format string. For example, "abc" typed as the session time is stored as "0", and the
        // summary is formatted with "0"; "x" typed as queue samples keeps "40".
        Object[][] cases = {
                {"pref_key_session_time", "abc", "0", R.string.pref_key_session_time_summary},
                {"pref_key_chart_samples", "1.5", "0", R.string.pref_key_chart_samples_summary},
                {"pref_key_queue_samples", "x", "40", R.string.pref_key_queue_samples_summary}};
        for (Object[] c : cases) {
            EditTextPreference preference = fragment.findPreference((String) c[0]);
            preference.setText((String) c[1]);
            // The stored value must be the fallback, never the rejected text.
            assertEquals(c[2], ApiClient.prefs.getString((String) c[0], null));
            assertEquals(activity.getString((Integer) c[3], c[2]), preference.getSummary().toString());
        }
    }

    @Test
    public void switchingOneFilterOnSwitchesTheOthersOff() {
        for (String key : FILTERS) {
            // The fragment listens on prefs, so it is unregistered while the starting state is
            // set. Otherwise its exclusivity rule would fire and undo that state before the real
            // check.
            ApiClient.prefs.unregisterOnSharedPreferenceChangeListener(fragment);
            for (String other : FILTERS) {
                // Starting state: every filter except key is on and key is off. For key
                // "pref_key_filter_lp", sg, avg and points start on.
                filter(other).setChecked(!other.equals(key));
            }
            ApiClient.prefs.registerOnSharedPreferenceChangeListener(fragment);
            // With the listener back, turning key on must turn every other filter off.
            filter(key).setChecked(true);
            for (String other : FILTERS) {
                assertEquals(key + " on, " + other, other.equals(key), filter(other).isChecked());
            }
        }
        // The loop leaves only points on. Turning it off must leave all four off, so switching a
        // filter off never turns another one on.
        filter(FILTERS[3]).setChecked(false);
        for (String key : FILTERS) {
            assertFalse(key, filter(key).isChecked());
        }
    }

    @Test
    public void deviceWifiIpRowShowsTheAddressAndOpensTheSensorList() {
        // Lets 100 ms of delayed main-thread work run before the row's summary is read. The
        // summary is expected to show the serverAddress set in setUp.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        androidx.preference.Preference row = fragment.findPreference("pref_key_current_device_wifi_ip");
        assertEquals(activity.getString(R.string.pref_key_wifi_scan_summary, "127.0.0.1:8080"), row.getSummary().toString());
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SensorScanActivity.class.getName(), started.getComponent().getClassName());
    }

    private SwitchPreferenceCompat filter(String key) {
        return fragment.findPreference(key);
    }
}
