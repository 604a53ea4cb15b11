/*
 * Replays a saved CSV on a MultiLineChartFragment. onCreate attaches the chart synchronously.
 * onPostCreate opens the file, finds the RATIO_1, RATIO_2 and RATIO_3 columns by name in the
 * header row, and passes each following row's three values to updateSamples in file order. A read
 * failure is logged and leaves the rows already passed on the chart.
 */
package com.velvirel.statechangerplugin.chart;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.velvirel.library.ApiClient;

import app.charts.MultiLineChartFragment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a finished session: the rows of a recording file on the three site charts. The file is the
 * intent's data, or else the one ApiClient.dataStore last opened.
 */
public class MainActivityChart extends AppCompatActivity {
    private static final String TAG = MainActivityChart.class.getSimpleName();

    private MultiLineChartFragment graphFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        graphFragment = new MultiLineChartFragment();
        // commitNow instead of commit, so the fragment is attached before onPostCreate feeds it.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, graphFragment).commitNow();
    }

    /** Runs after onStart, once the chart's views exist. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // From the file list the intent carries the chosen file; otherwise the last opened
        // recording is shown.
        String path = data != null ? data.getPath() : ApiClient.dataStore.filePath;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            List<String> header = Arrays.asList(reader.readLine().split(","));
            // Columns are looked up by name, so their position in the header does not matter.
            int left = header.indexOf("RATIO_1");
            int center = header.indexOf("RATIO_2");
            int right = header.indexOf("RATIO_3");
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                graphFragment.updateSamples(ApiClient.parseFloatOrZero(fields[left]),
                        ApiClient.parseFloatOrZero(fields[center]), ApiClient.parseFloatOrZero(fields[right]));
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + path, e);
        }
    }
}
