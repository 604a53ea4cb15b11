/*
 * Re-exports generated view ids under fixed constant names, so code that refers to Ids.sensorName
 * and the like reaches the sensor row, config button and fragment container ids.
 */
package app.statechanger.main;

/**
 * View ids of the sensor list row and of the website page, under the names that the library code
 * uses.
 */
public final class Ids {

    public static final int sensorName = R.id.sensor_name;
    public static final int sensorType = R.id.sensor_type;
    public static final int sensorSaveId = R.id.sensor_save_id;
    public static final int sensorIp = R.id.sensor_ip;
    public static final int configButton = R.id.config_button;
    public static final int fragmentContainer = R.id.fragment_container;

    private Ids() {
    }
}
