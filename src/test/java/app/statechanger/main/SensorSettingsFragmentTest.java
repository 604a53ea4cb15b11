/*
 * Drives SensorConfigActivity against a local DeviceServer and checks the commands it posts, the
 * parameter rows it lists and what those rows open. setUp saves two sensors in the default
 * preferences, each keyed by a name with a JSON string as its value, plus a chart message. open
 * then points ApiClient.serverAddress at one address and starts the activity, which lists the
 * saved sensor whose ipAddress matches. Every button press or confirmed dialog must post one
 * command, which is read back in order from the server's queue.
 */
package app.statechanger.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvirel.library.ApiClient;
import com.velvirel.library.DeviceServer;
import com.velvirel.library.SensorConfigActivity;
import com.velvirel.library.WebsiteActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SensorSettingsFragmentTest {
    /**
     * A fresh server for each test, on its own free port, closed in tearDown.
     */
    private DeviceServer device;
    private SensorConfigActivity activity;

    @Before
    public void setUp() throws Exception {
        device = new DeviceServer();
        // The other sensor points at a port where nothing listens, so only the wrist entry matches
        // the server's address.
        String sensors = new JSONObject()
                .put("other", new JSONObject().put("name", "Other").put("ipAddress", "127.0.0.1:1").toString())
                .put("wrist", new JSONObject().put("name", "Wrist").put("ipAddress", device.address())
                        .put("location", "Lab").put("date", "2026-12-16").put("time", "9:05").put("state", "1").toString()).toString();
        // commit writes at once, so the values are in place before any activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_config_sensor", sensors)
                .putString("statechanger_pref_chart_msg", "chart 5").commit();
    }

    @After
    public void tearDown() {
        device.close();
    }

    private void open(String address) {
        // The address is static and shared, so it is set before the activity is built.
        ApiClient.serverAddress = address;
        activity = Robolectric.buildActivity(SensorConfigActivity.class).setup().get();
        // Idling runs the work the activity queued on the main looper while starting.
        shadowOf(getMainLooper()).idle();
    }

    private String confirmLatestDialog() throws InterruptedException {
        // The dialog is shown only after queued main-thread work runs.
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // This waits up to ten seconds for the posted command and returns null on a timeout.
        return device.nextCommand();
    }

    @Test
    public void buttonsAndDialogsSendTheirCommandsToTheDevice() throws Exception {
        open(device.address());
        assertEquals(device.address(), ((TextView) activity.findViewById(R.id.ip_text)).getText().toString());
        activity.findViewById(R.id.status_button).performClick();
        // Each command body ends in a newline once it is decoded.
        assertEquals("command=b\n", device.nextCommand());
        activity.findViewById(R.id.switch_button).performClick();
        // The switch button toggles, so the first press sends t and the second sends f.
        assertEquals("command=t\n", device.nextCommand());
        activity.findViewById(R.id.switch_button).performClick();
        assertEquals("command=f\n", device.nextCommand());

        ((EditText) activity.findViewById(R.id.wifi_name)).setText("home");
        ((EditText) activity.findViewById(R.id.wifi_password)).setText("secret");
        activity.findViewById(R.id.wifi_button).performClick();
        // The Wi-Fi command joins the name and the password with spaces, and is sent only after
        // the dialog is confirmed.
        assertEquals("command=wifi home secret\n", confirmLatestDialog());

        activity.findViewById(R.id.chart_button).performClick();
        // The chart command's text comes from the statechanger_pref_chart_msg preference saved in
        // setUp.
        assertEquals("command=chart 5\n", confirmLatestDialog());
    }

    @Test
    public void rowsOfTheChosenSensorAndItsOwnerOpenTheirScreens() {
        // The owner rows take their values from the cache store's name and label.
        ApiClient.cacheStore = new MeasurementData();
        ApiClient.cacheStore.setName("Ann");
        ApiClient.cacheStore.setLabel("ann@example.com");
        open(device.address());
        ListView rows = activity.findViewById(R.id.sensor_list);
        // The state value 1 from the preferences appears as switchStatus, and the owner's rows
        // follow the sensor's own fields.
        String[][] expected = {{"name", "Wrist"}, {"ipAddress", device.address()}, {"location", "Lab"},
                {"date", "2026-12-16"}, {"time", "9:05"}, {"switchStatus", "1"}, {"ownerName", "Ann"},
                {"ownerEmail", "ann@example.com"}};
        assertEquals(expected.length, rows.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.parameter_name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.parameter_value)).getText().toString());
            // The position and id are both i, as the list itself would pass them.
            rows.performItemClick(row, i, i);
            // Each row but the address opens its dialog.
            assertEquals(i != 1, ShadowDialog.getLatestDialog() != before);
        }
        // The last row clicked, ownerEmail, leaves its owner email dialog as the latest one.
        assertEquals("Set owner email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // One of the row clicks also starts WebsiteActivity.
        assertEquals(WebsiteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noDeviceAddressShowsNoDeviceIp() {
        // An empty address matches no saved sensor.
        open("");
        assertEquals(activity.getString(R.string.no_device_ip), ((TextView) activity.findViewById(R.id.ip_text)).getText().toString());
        // The list stays empty although the preferences still hold two sensors.
        assertEquals(0, ((ListView) activity.findViewById(R.id.sensor_list)).getAdapter().getCount());
    }
}
