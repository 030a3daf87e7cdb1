/*
 * Stand-in for the MPAndroidChart class of this name (old 2.x API), written for this app from the
 * calls StatsFragment makes; see stubs/ in the README.
 */
package com.github.mikephil.charting.components;

/**
 * Where and how a chart names its colours: a square of each colour followed by its label, in a
 * row below the chart or a column right of it. Sizes and spaces are in dp.
 */
public class Legend {
    public enum LegendPosition { BELOW_CHART_LEFT, RIGHT_OF_CHART }

    public enum LegendForm { SQUARE }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private float formSize = 8f;
    private float textSize = 10f;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 2f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setForm(LegendForm form) {
        // Squares are the only form there is.
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
