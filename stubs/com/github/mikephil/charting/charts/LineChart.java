package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import y1.b_2;
import y1.h_2;
import y1.i_2;
import z1.j_2;

/**
 * Stand-in for the chart library's line chart (a renderer): a View that keeps its data, axes and
 * view settings so that what was charted can be read back; it draws nothing.
 */
public class LineChart extends View {
    private final b_2 description = new b_2();
    private final b_2 legend = new b_2();
    private final h_2 xAxis = new h_2();
    private final i_2 axisLeft = new i_2();
    private j_2 data;
    private boolean drawGridBackground = true;
    private float visibleXRangeMaximum;
    private float viewX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public b_2 getDescription() {
        return description;
    }

    public b_2 getLegend() {
        return legend;
    }

    public h_2 getXAxis() {
        return xAxis;
    }

    public i_2 getAxisLeft() {
        return axisLeft;
    }

    public j_2 getData() {
        return data;
    }

    /**
     * Only stores the data; the library's setData also recalculates the axis ranges and redraws
     * the chart.
     */
    public void setData(j_2 data) {
        this.data = data;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    /** 0 while the visible range is unlimited. */
    public float getVisibleXRangeMaximum() {
        return visibleXRangeMaximum;
    }

    public void setVisibleXRangeMaximum(float maximum) {
        visibleXRangeMaximum = maximum;
    }

    /** The x value that the view was last moved to. */
    public float getViewX() {
        return viewX;
    }

    /** Moves the view to x; nothing is drawn, so only x is kept. */
    public void Q(float x, float y, i_2.a_2 axis) {
        viewX = x;
    }

    /** The data changed: nothing is drawn, so there is nothing to recompute. */
    public void t() {
    }
}
