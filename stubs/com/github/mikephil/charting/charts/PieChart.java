/*
 * Stand-in for the MPAndroidChart class of this name (old 2.x API), written for this app from the
 * calls StatsFragment makes; see stubs/ in the README.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.Arrays;
import java.util.List;

/**
 * A pie of one slice per entry, each as wide as its share of the sum, labelled with its value or
 * its percentage, with an optional hole and text in the middle. Turning it by touch is not offered.
 */
public class PieChart extends Chart {
    private PieData data;
    private boolean usePercentValues;
    private boolean holeColorTransparent;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float rotationAngle = 270f;
    private String centerText = "";
    private Typeface centerTextTypeface;
    private List<Entry> highlighted;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        holeColorTransparent = enabled;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    /**
     * The hole's radius in percent of the pie's.
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /**
     * Where the first slice starts, in degrees clockwise from three o'clock.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        // Turning by touch is not offered: the pie stays at its rotation angle.
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /**
     * The given entries' slices stand out of the pie; null highlights none.
     */
    public void highlightValues(Entry[] entries) {
        highlighted = entries == null ? null : Arrays.asList(entries);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawDescription(canvas);
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        int[] colors = new int[data.getXVals().size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = set.getColor(i);
        }
        boolean legendBelow = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_LEFT;
        float legendRoom = legendSize(data.getXVals());
        float width = getWidth() - (legendBelow ? 0 : legendRoom);
        float height = getHeight() - (legendBelow ? legendRoom : 0);
        float cx = width / 2;
        float cy = height / 2;
        float radius = Math.min(width, height) / 2 - dp(12);
        float hole = drawHole ? radius * holeRadius / 100f : 0;
        float sum = 0;
        for (Entry entry : entries) {
            sum += entry.getVal();
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(11));
        float angle = rotationAngle;
        float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        for (int i = 0; sum > 0 && i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = entry.getVal() / sum * 360f * phaseX;
            float r = radius * phaseY + (highlighted != null && highlighted.contains(entry) ? dp(8) : 0);
            // With a hole the slice is a band of the ring between the hole and the rim.
            float middle = (r + hole) / 2;
            float band = hole > 0 ? middle : r;
            paint.setColor(set.getColor(i));
            paint.setStyle(hole > 0 ? Paint.Style.STROKE : Paint.Style.FILL);
            paint.setStrokeWidth(r - hole);
            canvas.drawArc(new RectF(cx - band, cy - band, cx + band, cy + band),
                    angle + gap / 2, Math.max(0, sweep - gap), hole == 0, paint);

            float value = usePercentValues ? entry.getVal() / sum * 100f : entry.getVal();
            String label = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(value)
                    : valueFormat.format(value);
            double mid = Math.toRadians(angle + sweep / 2);
            float labelRadius = hole > 0 ? middle : r * 0.65f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTypeface(data.getValueTypeface());
            canvas.drawText(label, cx + labelRadius * (float) Math.cos(mid),
                    cy + labelRadius * (float) Math.sin(mid) + paint.getTextSize() / 3, paint);
            angle += sweep;
        }

        paint.setStyle(Paint.Style.FILL);
        if (hole > 0 && !holeColorTransparent) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, paint);
        }
        if (drawCenterText && hole > 0) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(dp(13));
            paint.setTypeface(centerTextTypeface);
            canvas.drawText(centerText, cx, cy + paint.getTextSize() / 3, paint);
        }
        drawLegend(canvas, data.getXVals(), colors, legendBelow ? 0 : width, legendBelow ? height : dp(12));
    }
}
