/*
 * Re-exports the generated ids of the sensor row and website layouts as constants under the names
 * callers use.
 */
package app.statechanger.main;

/**
 * Layouts of the sensor list row and of the website page, under the names that the library code
 * uses.
 */
public final class Layouts {

    public static final int sensorListItem = R.layout.sensor_list_item;
    public static final int activityWebsite = R.layout.activity_website;

    private Layouts() {
    }
}
