/*
 * Stand-in for the MPAndroidChart class of this name (old 2.x API), written for this app from the
 * calls StatsFragment makes; see stubs/ in the README.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * What both axes share: the typeface of their labels and whether grid lines run from them.
 */
public abstract class AxisBase {
    private Typeface typeface;
    private boolean drawGridLines = true;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
