/*
 * Stand-in for the MPAndroidChart class of this name (old 2.x API), written for this app from the
 * calls StatsFragment makes; see stubs/ in the README.
 */
package com.github.mikephil.charting.components;

/**
 * A value axis with labelCount evenly spaced labels from 0 to the largest value.
 */
public class YAxis extends AxisBase {
    private int labelCount = 6;

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
