/*
 * Checks that Sensor reads saveId, ipAddress, deviceType and name from a JSON record, and that
 * fields missing from the record come back as empty strings instead of null.
 */
package app.statechanger.main;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    @Test
    public void fullAndPartialRecords() throws Exception {
        // org.json accepts the lenient form used here, with unquoted keys and single-quoted
        // values.
        Sensor full = new Sensor(new JSONObject(
                "{saveId:'s1', ipAddress:'127.0.0.1', deviceType:'oxi', name:'Left arm'}"));
        assertEquals("s1", full.getSaveId());
        assertEquals("127.0.0.1", full.getIpAddress());
        assertEquals("oxi", full.getDeviceType());
        assertEquals("Left arm", full.getName());

        Sensor partial = new Sensor(new JSONObject("{name:'Only name'}"));
        assertEquals("Only name", partial.getName());
        assertEquals("", partial.getIpAddress());
        assertEquals("", partial.getSaveId());
    }
}
