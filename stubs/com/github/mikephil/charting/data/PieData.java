/*
 * Stand-in for the MPAndroidChart class of this name (old 2.x API), written for this app from the
 * calls StatsFragment makes; see stubs/ in the README.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.Collections;
import java.util.List;

/**
 * What a PieChart shows: one slice per entry, named by the x label of its index.
 */
public class PieData extends ChartData<PieDataSet> {
    private PercentFormatter valueFormatter;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    public void setValueFormatter(PercentFormatter formatter) {
        valueFormatter = formatter;
    }

    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    public PieDataSet getDataSet() {
        return getDataSets().get(0);
    }
}
