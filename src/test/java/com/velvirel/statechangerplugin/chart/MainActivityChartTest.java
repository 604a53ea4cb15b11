/*
 * Robolectric tests that MainActivityChart plots recorded rows. setUp writes two '|'-separated
 * rows to ApiClient.dataStore's file opened under the name "". Each test then builds the activity
 * and reads back the values plotted on each chart through MultiLineChartFragmentTest.charted. The
 * rows' fourth, seventh and tenth fields are expected on the left, center and right charts: row
 * "1|10|20|0.5|11|21|0.6|12|22|0.7" gives 0.5, 0.6 and 0.7.
 */
package com.velvirel.statechangerplugin.chart;

import static app.charts.MultiLineChartFragmentTest.charted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import app.charts.MultiLineChartFragment;
import app.statechanger.main.CsvFileLogger;

import com.velvirel.library.ApiClient;
import com.velvirel.statechangerplugin.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityChartTest {

    @Before
    public void setUp() {
        // External storage is marked mounted before the store opens its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApiClient.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ApiClient.lastMessage = "";
        // The file opened under the name "" is the one an Intent with no data charts in the first
        // test.
        ApiClient.dataStore.open("", ApiClient.dataStore.columnHeader);
        ApiClient.dataStore.write("1|10|20|0.5|11|21|0.6|12|22|0.7");
        ApiClient.dataStore.write("2|10|20|1.5|11|21|1.6|12|22|1.7");
        ApiClient.dataStore.close();
    }

    /**
     * The chart fragment sits directly in the activity's content view, so it is found under
     * android.R.id.content.
     */
    static MultiLineChartFragment open(Intent intent) {
        MainActivityChart activity = Robolectric.buildActivity(MainActivityChart.class, intent).setup().get();
        return (MultiLineChartFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void chartsTheRatiosOfTheRecordingRowsBySite() {
        MultiLineChartFragment chart = open(new Intent());
        assertEquals(List.of(0.5f, 1.5f), charted(chart, R.id.chart_left));
        assertEquals(List.of(0.6f, 1.6f), charted(chart, R.id.chart_center));
        assertEquals(List.of(0.7f, 1.7f), charted(chart, R.id.chart_right));
    }

    @Test
    public void chartsTheFileThatTheIntentNames() {
        // A second logger writes a single row to a file named "other". The Intent carries that
        // file's path as a file Uri, and only its 3.5 may be charted, not the rows from setUp.
        CsvFileLogger other = new CsvFileLogger();
        other.open("other", other.columnHeader);
        other.write("1|10|20|3.5|11|21|3.6|12|22|3.7");
        other.close();
        MultiLineChartFragment chart = open(new Intent().setData(Uri.fromFile(new File(other.filePath))));
        assertEquals(List.of(3.5f), charted(chart, R.id.chart_left));
    }
}
