/*
 * Shows three live line charts and feeds them one sample triple at a time. onCreateView inflates
 * the layout and builds each chart and its data holder, and this must happen before updateSamples
 * is called. updateSamples reads ApiClient.lastMessage to decide which charts get a value and stay
 * visible, appends the value at that chart's current index, and posts a redraw to the UI thread.
 * The redraw reapplies the data, caps the visible range from the samples preference, scrolls to
 * the newest entry and only then advances the index. stopChart makes later calls to updateSamples
 * return at once.
 */
package app.charts;

import a2.d_2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.velvirel.library.ApiClient;
import com.velvirel.statechangerplugin.R;

import java.util.Objects;

import y1.a_2;
import y1.h_2;
import y1.i_2;

import z1.j_2;
import z1.k_2;

public class MultiLineChartFragment extends Fragment {
    private static final String LOG_TAG = MultiLineChartFragment.class.getSimpleName();

    private View rootView;

    /**
     * Index of the next entry for each chart, used as its x value; each starts at 0 and grows by
     * one at the end of the matching add method, after the redraw.
     */
    int leftIndex = 0;
    int centerIndex = 0;
    int rightIndex = 0;

    private LineChart leftChart;
    private LineChart centerChart;
    private LineChart rightChart;

    /**
     * Built in the setup methods and kept for the fragment's life; updateSamples appends to them
     * and the add methods bind them to their charts.
     */
    private j_2 leftData;
    private j_2 centerData;
    private j_2 rightData;

    // Set by stopChart: samples that arrive afterwards are not added.
    private boolean stopped = false;

    /**
     * Styles the chart with id chart_center inside rootView, so rootView must be inflated first.
     * It matches setupLeftChart and setupRightChart except for the view id, the green colors and
     * the text CENTER.
     */
    private void setupCenterChart() {
        centerChart = rootView.findViewById(R.id.chart_center);

        centerChart.getDescription().g(false);

        centerChart.setDrawGridBackground(false);

        centerChart.getLegend().h(getResources().getColor(R.color.colorChartText));
        centerChart.getLegend().g(true);

        centerChart.getXAxis().N(15f);
        i_2 leftAxis = centerChart.getAxisLeft();
        leftAxis.D(true);
        leftAxis.g(false);
        leftAxis.h(getResources().getColor(R.color.colorChartText));
        h_2 xAxis = centerChart.getXAxis();
        xAxis.O(h_2.a_2.BOTTOM_INSIDE);
        xAxis.h(getResources().getColor(R.color.colorChartText));
        xAxis.G(1f);
        xAxis.D(false);
        xAxis.E(true);
        xAxis.F(false);
        xAxis.C(false);

        k_2 set_1 = new k_2(null, "CENTER");
        set_1.r0(getResources().getColor(R.color.material_green500));
        set_1.D0(1f);
        set_1.F0(getResources().getColor(R.color.material_green300));
        set_1.H0(1f);
        set_1.J0(false);
        set_1.C0(getResources().getColor(R.color.material_green100));
        set_1.s0(false);
        set_1.u0(12f);
        set_1.t0(getResources().getColor(R.color.colorChartText));
        // Labels each x value with a u suffix, so 12.0 shows as 12.0 u; the left chart gets the
        // same text through formatAxisValue.
        centerChart.getXAxis().J(new d_2() {
            @Override
            public String a(float value, a_2 axis) {
                return value + " u";
            }
        });

        // Until this runs centerData is null, so a sample routed to the center before onCreateView
        // would fail.
        centerData = new j_2();
        centerData.a(set_1);
    }

    /**
     * Same steps as setupCenterChart, for chart_left with the blue colors and the text LEFT.
     */
    private void setupLeftChart() {
        leftChart = rootView.findViewById(R.id.chart_left);

        leftChart.getDescription().g(false);

        leftChart.setDrawGridBackground(false);

        leftChart.getLegend().h(getResources().getColor(R.color.colorChartText));
        leftChart.getLegend().g(true);

        leftChart.getXAxis().N(15f);
        i_2 leftAxis = leftChart.getAxisLeft();
        leftAxis.D(true);
        leftAxis.g(false);
        leftAxis.h(getResources().getColor(R.color.colorChartText));
        h_2 xAxis = leftChart.getXAxis();
        xAxis.O(h_2.a_2.BOTTOM_INSIDE);
        xAxis.h(getResources().getColor(R.color.colorChartText));
        xAxis.G(1f);
        xAxis.D(false);
        xAxis.E(true);
        xAxis.F(false);
        xAxis.C(false);

        k_2 set_1 = new k_2(null, "LEFT");
        set_1.r0(getResources().getColor(R.color.material_blue500));
        set_1.D0(1f);
        set_1.F0(getResources().getColor(R.color.material_blue300));
        set_1.H0(1f);
        set_1.J0(false);
        set_1.C0(getResources().getColor(R.color.material_blue100));
        set_1.s0(false);
        set_1.u0(12f);
        set_1.t0(getResources().getColor(R.color.colorChartText));
        leftChart.getXAxis().J((value, axis) -> MultiLineChartFragment.formatAxisValue(value, axis));

        leftData = new j_2();
        leftData.a(set_1);
    }

    /**
     * Same steps as setupCenterChart, for chart_right with the red colors and the text RIGHT.
     */
    private void setupRightChart() {
        rightChart = rootView.findViewById(R.id.chart_right);

        rightChart.getDescription().g(false);

        rightChart.setDrawGridBackground(false);

        rightChart.getLegend().h(getResources().getColor(R.color.colorChartText));
        rightChart.getLegend().g(true);

        rightChart.getXAxis().N(15f);
        i_2 leftAxis = rightChart.getAxisLeft();
        leftAxis.D(true);
        leftAxis.g(false);
        leftAxis.h(getResources().getColor(R.color.colorChartText));
        h_2 xAxis = rightChart.getXAxis();
        xAxis.O(h_2.a_2.BOTTOM_INSIDE);
        xAxis.h(getResources().getColor(R.color.colorChartText));
        xAxis.G(1f);
        xAxis.D(false);
        xAxis.E(true);
        xAxis.F(false);
        xAxis.C(false);

        k_2 set_1 = new k_2(null, "RIGHT");
        set_1.r0(getResources().getColor(R.color.material_red500));
        set_1.D0(1f);
        set_1.F0(getResources().getColor(R.color.material_red300));
        set_1.H0(1f);
        set_1.J0(false);
        set_1.C0(getResources().getColor(R.color.material_red100));
        set_1.s0(false);
        set_1.u0(12f);
        set_1.t0(getResources().getColor(R.color.colorChartText));
        rightChart.getXAxis().J(new d_2() {
            @Override
            public String a(float value, a_2 axis) {
                return value + " u";
            }
        });

        rightData = new j_2();
        rightData.a(set_1);
    }

    /**
     * Shared formatter for the left chart's x axis: the float's default text plus " u", so 2.5f
     * gives 2.5 u; the axis argument is ignored.
     */
    private static String formatAxisValue(float value, a_2 axis) {
        return value + " u";
    }

    /**
     * Runs on the UI thread after updateSamples has appended the center value. It rebinds
     * centerData, then refreshes and invalidates the chart so the new entry is drawn; centerIndex
     * rises only at the end, so the scroll uses the index of the entry just added.
     */
    private void addCenterEntry() {
        centerChart.setData(centerData);
        // limit the number of visible entries
        String samples = ApiClient.prefs.getString("pref_key_chart_samples", String.valueOf(0));
        // The null check sits outside the try here, so a null preference string ends this method
        // with an exception instead of the unlimited default.
        Objects.requireNonNull(samples);
        // A value of 0 or less, or one that can't be parsed, leaves the visible range unlimited.
        int sampInt = 0;
        try {
            sampInt = Integer.parseInt(samples);
        } catch (NumberFormatException e) {
            Log.d(LOG_TAG, e.getMessage());
        }
        // With the preference at "30" the chart shows at most 30 x units at once; the default "0"
        // skips this call.
        if (sampInt > 0) {
            centerChart.setVisibleXRangeMaximum(sampInt);
        }
        // move to the latest entry
        centerChart.Q(centerIndex, 0f, i_2.a_2.LEFT);
        centerChart.refreshDrawableState();
        centerChart.t();
        centerChart.invalidate();
        centerData.t();
        centerIndex++;
    }

    private void addLeftEntry() {
        leftChart.setData(leftData);
        // limit the number of visible entries
        int sampInt = 0;
        // Unlike the center and right versions, the read, null check and parse all sit in one try
        // that catches any Exception, so a null preference is logged and also leaves sampInt at 0.
        try {
            String samples = ApiClient.prefs.getString("pref_key_chart_samples", String.valueOf(0));
            Objects.requireNonNull(samples);
            sampInt = Integer.parseInt(samples);
        }catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }
        if (sampInt > 0) {
            leftChart.setVisibleXRangeMaximum(sampInt);
        }
        // move to the latest entry
        leftChart.Q(leftIndex, 0f, i_2.a_2.LEFT);
        leftChart.refreshDrawableState();
        leftChart.t();
        leftChart.invalidate();
        leftData.t();
        leftIndex++;
    }

    /**
     * Same steps as addCenterEntry, for the right chart and rightIndex.
     */
    private void addRightEntry() {
        rightChart.setData(rightData);
        // limit the number of visible entries
        String samples = ApiClient.prefs.getString("pref_key_chart_samples", String.valueOf(0));
        Objects.requireNonNull(samples);
        int sampInt = 0;
        try {
            sampInt = Integer.parseInt(samples);
        } catch (NumberFormatException e) {
            Log.d(LOG_TAG, e.getMessage());
        }
        if (sampInt > 0) {
            rightChart.setVisibleXRangeMaximum(sampInt);
        }
        // move to the latest entry
        rightChart.Q(rightIndex, 0f, i_2.a_2.LEFT);
        rightChart.refreshDrawableState();
        rightChart.t();
        rightChart.invalidate();
        rightData.t();
        rightIndex++;
    }

    private void updateCenter() {
        Log.d(LOG_TAG, "updateCenter");
        // Only the redraw is posted; updateSamples has already appended the value on the calling
        // thread. requireActivity throws IllegalStateException if the fragment is not attached.
        requireActivity().runOnUiThread(this::addCenterEntry);
    }

    private void updateLeft() {
        Log.d(LOG_TAG, "updateLeft");
        requireActivity().runOnUiThread(this::addLeftEntry);
    }

    private void updateRight() {
        Log.d(LOG_TAG, "updateRight");
        requireActivity().runOnUiThread(this::addRightEntry);
    }

    // startup
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to
        // container; all three setup calls search this rootView.
        rootView = inflater.inflate(R.layout.frag_mpchart_one, container, false);
        setupLeftChart();
        setupCenterChart();
        setupRightChart();

        return rootView;
    }

    public void refresh() {
    }

    /** Ends the chart's updates: later samples are dropped. */
    public void stopChart() {
        stopped = true;
    }

    /**
     * Routes one sample triple: a belongs to the left chart, b to the center and c to the right.
     */
    public void updateSamples(double a, double b, double c) {
        Log.d(LOG_TAG,  "updateSamples Singleton.SITE_SIDE_COMMAND "+ ApiClient.lastMessage + " a "+a+" b "+b+" c "+c);
        // The check comes before any view is touched, so after stopChart the charts keep the
        // visibility they had.
        if (stopped) {
            return;
        }

        // Example: lastMessage "c" with (1.0, 2.5, 3.0) adds only 2.5 to the center data at x =
        // centerIndex and hides the other charts; any other text, such as "x", adds all three
        // values and shows every chart.
        switch (ApiClient.lastMessage) {
            case "l": // LEFT
                leftChart.setVisibility(View.VISIBLE);
                // The x value is the index as it is now; leftIndex grows only when the posted
                // addLeftEntry runs, after this method returns.
                leftData.b(new z1.i_2(leftIndex, (float) a , 0.5f), 0);
                updateLeft();
                centerChart.setVisibility(View.GONE);
                rightChart.setVisibility(View.GONE);
                break;

            case "c":
                centerChart.setVisibility(View.VISIBLE);
                centerData.b(new z1.i_2(centerIndex, (float) b , 0.5f), 0);
                updateCenter();
                leftChart.setVisibility(View.GONE);
                rightChart.setVisibility(View.GONE);
                break;

            case "r": // RIGHT
                rightChart.setVisibility(View.VISIBLE);
                rightData.b(new z1.i_2(rightIndex, (float) c , 0.5f), 0);
                updateRight();
                leftChart.setVisibility(View.GONE);
                centerChart.setVisibility(View.GONE);
                break;

            // Updates the charts in left, center, right order, each with its own index, so the
            // three x positions differ when the single-chart cases have run a different number of
            // times.
            default:
                leftChart.setVisibility(View.VISIBLE);
                leftData.b(new z1.i_2(leftIndex, (float) a , 0.5f), 0);
                updateLeft();
                centerChart.setVisibility(View.VISIBLE);
                centerData.b(new z1.i_2(centerIndex, (float) b , 0.5f), 0);
                updateCenter();
                rightChart.setVisibility(View.VISIBLE);
                rightData.b(new z1.i_2(rightIndex, (float) c , 0.5f), 0);
                updateRight();
                break;

        }
    }
}
