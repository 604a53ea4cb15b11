/*
 * Tests MultiLineChartFragment, which takes three samples per updateSamples call, one for each of
 * its left, center and right LineCharts. The static ApiClient.lastMessage and ApiClient.prefs
 * shape what the fragment does with the samples. Each test sets them before adding the fragment or
 * sending samples, then reads back each chart's plotted values through charted.
 */
package app.charts;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.charts.LineChart;
import com.velvirel.library.ApiClient;
import com.velvirel.statechangerplugin.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import z1.i_2;

@RunWith(RobolectricTestRunner.class)
public class MultiLineChartFragmentTest {

    /**
     * Returns the Y values of the chart's first data set in order, or an empty list when the chart
     * has no data yet.
     */
    public static List<Float> charted(MultiLineChartFragment fragment, int chartId) {
        List<Float> values = new ArrayList<>();
        LineChart chart = fragment.requireView().findViewById(chartId);
        if (chart.getData() != null) {
            for (i_2 entry : chart.getData().getDataSets().get(0).getEntries()) {
                values.add(entry.getY());
            }
        }
        return values;
    }

    @Test
    public void chartsEachSampleToItsSiteAndStopsAfterStopChart() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiClient.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        MultiLineChartFragment fragment = new MultiLineChartFragment();
        // commitNow adds the fragment at once, so its view exists for updateSamples and
        // requireView.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ApiClient.lastMessage = "c";
        // With lastMessage "c", only the center chart takes its sample: left stays empty and right
        // is hidden.
        fragment.updateSamples(1, 2, 3);
        assertEquals(List.of(), charted(fragment, R.id.chart_left));
        assertEquals(List.of(2f), charted(fragment, R.id.chart_center));
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.chart_right).getVisibility());

        ApiClient.lastMessage = "";
        // With an empty lastMessage, all three charts plot. The center keeps 2 before 5, and the
        // right chart is shown again.
        fragment.updateSamples(4, 5, 6);
        assertEquals(List.of(4f), charted(fragment, R.id.chart_left));
        assertEquals(List.of(2f, 5f), charted(fragment, R.id.chart_center));
        assertEquals(List.of(6f), charted(fragment, R.id.chart_right));
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.chart_right).getVisibility());

        fragment.stopChart();
        // After stopChart these samples are dropped, so every chart keeps its earlier values.
        fragment.updateSamples(7, 8, 9);
        assertEquals(List.of(4f), charted(fragment, R.id.chart_left));
        assertEquals(List.of(2f, 5f), charted(fragment, R.id.chart_center));
        assertEquals(List.of(6f), charted(fragment, R.id.chart_right));
    }

    @Test
    public void anUnreadableSampleCountLeavesEveryChartUnlimited() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiClient.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The empty sample count is committed before the fragment is created, and each chart still
        // plots its one sample.
        ApiClient.prefs.edit().putString("pref_key_chart_samples", "").commit();
        MultiLineChartFragment fragment = new MultiLineChartFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ApiClient.lastMessage = "";
        fragment.updateSamples(1, 2, 3);
        assertEquals(List.of(1f), charted(fragment, R.id.chart_left));
        assertEquals(List.of(2f), charted(fragment, R.id.chart_center));
        assertEquals(List.of(3f), charted(fragment, R.id.chart_right));
    }
}
