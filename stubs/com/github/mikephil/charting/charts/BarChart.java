/*
 * Stand-in for the MPAndroidChart class of this name (old 2.x API), written for this app from the
 * calls StatsFragment makes; see stubs/ in the README.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars in slots, one slot per x label, a bar's height in proportion to its value from 0 to the
 * largest one, with value axes left and right and the x labels below. Zooming is not offered.
 */
public class BarChart extends Chart {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private BarData data;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = true;
    private int maxVisibleValueCount = 100;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /**
     * Values are written on the bars only while there are no more bars than this.
     */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /**
     * MPAndroidChart uses this flag to make a pinch zoom both axes together, but this stub ignores
     * it.
     */
    public void setPinchZoom(boolean enabled) {
        // Zooming is not offered: the chart always shows every slot.
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawDescription(canvas);
        // With no data, this stub draws only the description and returns. MPAndroidChart instead
        // draws its no-data text and skips the description.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        List<String> legendLabels = new ArrayList<>();
        int[] legendColors = new int[data.getDataSets().size()];
        float max = 0;
        int bars = 0;
        for (BarDataSet set : data.getDataSets()) {
            legendColors[legendLabels.size()] = set.getColor(0);
            legendLabels.add(set.getLabel());
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getVal());
                bars++;
            }
        }
        if (max <= 0) {
            max = 1;
        }

        boolean legendBelow = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_LEFT;
        float legendRoom = legendSize(legendLabels);
        float text = dp(10);
        paint.setTextSize(text);
        int labels = Math.max(2, axisLeft.getLabelCount());
        float labelWidth = 0;
        for (int i = 0; i < labels; i++) {
            labelWidth = Math.max(labelWidth, paint.measureText(valueFormat.format(max * i / (labels - 1))) + dp(6));
        }
        float left = labelWidth;
        float right = getWidth() - labelWidth - (legendBelow ? 0 : legendRoom);
        float top = dp(16);
        float bottom = getHeight() - text - dp(6) - (legendBelow ? legendRoom : 0);
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // Value axes: labelCount labels from 0 to max, with grid lines across.
        paint.setTextSize(text);
        for (int i = 0; i < labels; i++) {
            float y = bottom - (bottom - top) * i / (labels - 1);
            String label = valueFormat.format(max * i / (labels - 1));
            paint.setColor(Color.LTGRAY);
            if (axisLeft.isDrawGridLinesEnabled() || axisRight.isDrawGridLinesEnabled()) {
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTypeface(axisLeft.getTypeface());
            canvas.drawText(label, left - dp(3), y + text / 3, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(axisRight.getTypeface());
            canvas.drawText(label, right + dp(3), y + text / 3, paint);
        }

        // X labels, every step-th one so that they do not overlap.
        int slots = data.getXVals().size();
        float slot = (right - left) / slots;
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        float widest = 0;
        for (String label : data.getXVals()) {
            widest = Math.max(widest, paint.measureText(label));
        }
        int step = Math.max(1, (int) Math.ceil((widest + dp(4)) / slot));
        for (int i = 0; i < slots; i += step) {
            float x = left + slot * (i + 0.5f);
            paint.setColor(Color.LTGRAY);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(data.getXVals().get(i), x, bottom + text + dp(2), paint);
        }

        // Bars, grown by the animation's phase, with their values.
        for (BarDataSet set : data.getDataSets()) {
            float space = slot * set.getBarSpacePercent() / 100f;
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry entry = set.getEntries().get(i);
                float barLeft = left + slot * entry.getXIndex() + space / 2;
                float barTop = bottom - (bottom - top) * entry.getVal() / max * phaseY;
                paint.setColor(set.getColor(i));
                canvas.drawRect(barLeft, barTop, barLeft + slot - space, bottom, paint);
                if (bars <= maxVisibleValueCount) {
                    paint.setColor(drawValueAboveBar ? Color.DKGRAY : Color.WHITE);
                    paint.setTypeface(data.getValueTypeface());
                    float y = drawValueAboveBar ? barTop - dp(3) : barTop + text + dp(2);
                    canvas.drawText(valueFormat.format(entry.getVal()), barLeft + (slot - space) / 2, y, paint);
                }
            }
        }

        paint.setColor(Color.DKGRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
        drawLegend(canvas, legendLabels, legendColors, legendBelow ? 0 : getWidth() - legendRoom,
                legendBelow ? bottom + text + dp(6) : top);
    }
}
