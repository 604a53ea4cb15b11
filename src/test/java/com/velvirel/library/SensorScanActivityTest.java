/*
 * Checks that SensorScanActivity lists the sensors saved in the default preferences. The
 * preference value is a JSON object whose values are JSON strings, one per sensor, and entries
 * that do not parse are skipped. Each row shows the sensor's name, type, saveId and address. The
 * row's config button stores that address in ApiClient.serverAddress and starts
 * SensorConfigActivity.
 */
package com.velvirel.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.statechanger.main.Ids;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorScanActivityTest {

    /**
     * This builds one saved sensor as a JSON string, which is the form each preference entry
     * takes.
     */
    static String sensor(String name, String type, String saveId, String ip) throws Exception {
        return new JSONObject().put("name", name).put("deviceType", type).put("saveId", saveId).put("ipAddress", ip).toString();
    }

    @Test
    public void listsConfiguredSensorsAndConfigButtonOpensTheChosenOne() throws Exception {
        // The broken entry is not valid JSON, so only two rows are expected.
        String sensors = new JSONObject()
                .put("wrist", sensor("Wrist", "PPG", "7", "127.0.0.1:8081"))
                .put("broken", "{name")
                .put("finger", sensor("Finger", "SpO2", "9", "127.0.0.1:8082")).toString();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_config_sensor", sensors).commit();
        SensorScanActivity activity = Robolectric.buildActivity(SensorScanActivity.class).setup().get();
        // The list is the first child of the content view, because the activity sets no layout
        // around it.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals(2, list.getAdapter().getCount());
        View row = null;
        String[][] rows = {{"Wrist", "PPG", "7", "127.0.0.1:8081"}, {"Finger", "SpO2", "9", "127.0.0.1:8082"}};
        for (int i = 0; i < 2; i++) {
            row = list.getAdapter().getView(i, null, list);
            // The view ids come from Ids rather than R.
            int[] ids = {Ids.sensorName, Ids.sensorType, Ids.sensorSaveId, Ids.sensorIp};
            for (int j = 0; j < ids.length; j++) {
                assertEquals(rows[i][j], ((TextView) row.findViewById(ids[j])).getText().toString());
            }
        }
        row.findViewById(Ids.configButton).performClick();
        assertEquals("127.0.0.1:8082", ApiClient.serverAddress);
        assertEquals(SensorConfigActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
