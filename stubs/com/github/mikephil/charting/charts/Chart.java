/*
 * Stand-in for the MPAndroidChart class of this name (old 2.x API), written for this app from the
 * calls StatsFragment makes; see stubs/ in the README.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;

import java.text.DecimalFormat;
import java.util.List;

/**
 * What both charts share: the legend, the description and the grow-in animation, whose phases
 * (0 to 1) scale what the charts draw.
 */
public abstract class Chart extends View {
    protected final Legend legend = new Legend();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final DecimalFormat valueFormat = new DecimalFormat("###,###,##0.##");
    protected String description = "";
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void animateY(int durationMillis) {
        animateXY(0, durationMillis);
    }

    public void animateXY(int xDurationMillis, int yDurationMillis) {
        phaseX = xDurationMillis > 0 ? 0f : 1f;
        phaseY = yDurationMillis > 0 ? 0f : 1f;
        animatePhase(xDurationMillis, true);
        animatePhase(yDurationMillis, false);
        invalidate();
    }

    private void animatePhase(int durationMillis, final boolean x) {
        if (durationMillis <= 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    phaseX = (Float) animation.getAnimatedValue();
                } else {
                    phaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * The room the legend takes: its width right of the chart, or its height below it.
     */
    protected float legendSize(List<String> labels) {
        paint.setTextSize(dp(legend.getTextSize()));
        if (legend.getPosition() == Legend.LegendPosition.BELOW_CHART_LEFT) {
            return Math.max(dp(legend.getFormSize()), paint.getTextSize()) + dp(8);
        }
        float widest = 0;
        for (String label : labels) {
            widest = Math.max(widest, paint.measureText(label));
        }
        return dp(legend.getFormSize()) + dp(12) + widest;
    }

    /**
     * Draws a square of colors[i] and labels[i] for each label, in a row from (left, top) or, right
     * of the chart, in a column.
     */
    protected void drawLegend(Canvas canvas, List<String> labels, int[] colors, float left, float top) {
        float form = dp(legend.getFormSize());
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(null);
        paint.setStyle(Paint.Style.FILL);
        float x = left + dp(4);
        float y = top + dp(4);
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(x, y, x + form, y + form, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(labels.get(i), x + form + dp(4), y + form, paint);
            if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
                y += Math.max(form, paint.getTextSize()) + dp(legend.getYEntrySpace());
            } else {
                x += form + dp(4) + paint.measureText(labels.get(i)) + dp(legend.getXEntrySpace());
            }
        }
    }

    protected void drawDescription(Canvas canvas) {
        paint.setTextSize(dp(9));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(description, getWidth() - dp(4), getHeight() - dp(4), paint);
    }
}
