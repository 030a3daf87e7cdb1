/*
 * Seeds four invoices for two clients before each test, then opens the stats screen and steps its
 * spinner through the daily, per-client and monthly charts. For each chart it lays the view out at
 * 480 by 640 and draws it into Drawing, a Canvas that records the text, rectangles with their
 * paint colours and arc sweeps instead of painting them. Heights and sweeps are compared as
 * ratios, so the checks do not depend on pixel sizes or screen density. Dates for the current
 * month come from the clock when the test runs.
 */
package com.norderix.invoicemakerapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.norderix.invoicemakerapplication.model.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    final Context context = RuntimeEnvironment.getApplication();
    final Calendar now = Calendar.getInstance();
    /**
     * Calendar months count from 0, so 1 is added to match the 1-based month passed to addInvoice.
     */
    final int month = now.get(Calendar.MONTH) + 1;
    final int year = now.get(Calendar.YEAR);

    /**
     * Ada's invoices: 100 on day 3 and 25 on day 10 of this month; Bob's: 50 on day 3 of this month
     * and 200 in January 2020. The charts sum the sub totals.
     */
    @Before
    public void invoices() {
        DBHelper db = new DBHelper(context);
        db.addClient("Ada", "ada@example.com", "x");
        db.addClient("Bob", "bob@example.com", "y");
        db.addInvoice("u1", "1", 3, month, year, "", "", "", "Ada", "", "x", 1, 100f, 0f, 100f, "m", "s");
        db.addInvoice("u2", "2", 10, month, year, "", "", "", "Ada", "", "x", 1, 25f, 5f, 20f, "m", "s");
        db.addInvoice("u3", "3", 3, month, year, "", "", "", "Bob", "", "y", 2, 50f, 0f, 50f, "m", "s");
        db.addInvoice("u4", "4", 15, 1, 2020, "", "", "", "Bob", "", "y", 2, 200f, 0f, 200f, "m", "s");
    }

    @Test
    public void eachEntryChartsTheStoredRevenue() {
        MainActivity activity = Ui.start(R.id.nav_stats).get();
        Spinner spinner = activity.findViewById(R.id.spinner_stats);
        // Bars are found by this colour, and the grey grid background is left out.
        int bar = context.getResources().getColor(R.color.myPrimaryColor);

        // 0: this month's daily revenue, a bar on day 3 (150) and on day 10 (25).
        Drawing daily = draw(activity, R.id.barChart);
        assertTrue(Ui.shows(activity, context.getString(R.string.stats_prompt1)));
        // Two bars, then the legend's square of the same colour.
        assertEquals(3, daily.heights(bar).size());
        assertEquals(6f, daily.heights(bar).get(0) / daily.heights(bar).get(1), 0.01f);
        assertTrue(daily.texts.containsAll(List.of("150", "25", "1", "Daily revenue")));

        // 1: each client's share of the revenue, as a pie with percentages.
        spinner.setSelection(1);
        Drawing pie = draw(activity, R.id.pieChart);
        assertEquals(View.GONE, activity.findViewById(R.id.barChart).getVisibility());
        // Ada has 100 + 25 = 125 and Bob has 50 + 200 = 250, including January 2020, out of 375 in
        // total. That gives 33.3 % and 66.7 %, and Bob's arc is twice Ada's.
        assertTrue(pie.texts.containsAll(List.of("33.3 %", "66.7 %", "Ada", "Bob", "Revenue per Clients")));
        assertEquals(2, pie.sweeps.size());
        assertEquals(2f, pie.sweeps.get(1) / pie.sweeps.get(0), 0.05f);

        // 2: the revenue of each month that has invoices.
        spinner.setSelection(2);
        Drawing monthly = draw(activity, R.id.barChart);
        // The label is the short month name, a dash and a two-digit year, as in "Jan-20". Both
        // sides use the default locale.
        String thisMonth = new DateFormatSymbols().getShortMonths()[month - 1] + "-" + String.valueOf(year).substring(2);
        // This month has 100 + 25 + 50 = 175, and January 2020 has 200.
        assertTrue(monthly.texts.containsAll(List.of("175", "200", thisMonth, "Jan-20", "Monthly revenue")));
        assertEquals(3, monthly.heights(bar).size());
        // The bar for this month is drawn first, and 175 / 200 = 0.875 is checked against the
        // ratio of heights.
        assertEquals(175f / 200f, monthly.heights(bar).get(0) / monthly.heights(bar).get(1), 0.01f);
    }

    /**
     * Lets the chart's animation finish and draws it, keeping what it drew.
     */
    private static Drawing draw(MainActivity activity, int chart) {
        // Two seconds of looper time let a grow-in animation end, so bars and arcs are drawn at
        // their full size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View view = activity.findViewById(chart);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The charts size themselves from getWidth and getHeight, which stay 0 until the view has
        // been laid out.
        view.layout(0, 0, 480, 640);
        Drawing drawing = new Drawing();
        view.draw(drawing);
        return drawing;
    }

    /**
     * The text, rectangle and arc overrides record their calls without calling super, so none of
     * them paint. Calls that are not overridden, such as drawLine, still reach the bitmap.
     */
    static class Drawing extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<RectF> rects = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        final List<Float> sweeps = new ArrayList<>();

        Drawing() {
            // The bitmap matches the laid-out view, so calls that are not overridden have a real
            // surface to draw on.
            super(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects.add(new RectF(left, top, right, bottom));
            // colors is kept parallel to rects, so the same index gives a rectangle and its paint
            // colour.
            colors.add(paint.getColor());
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweeps.add(sweepAngle);
        }

        /**
         * Returns, in drawing order, the heights of the rectangles painted in exactly this colour.
         */
        List<Float> heights(int color) {
            List<Float> heights = new ArrayList<>();
            for (int i = 0; i < rects.size(); i++) {
                if (colors.get(i) == color) {
                    heights.add(rects.get(i).height());
                }
            }
            return heights;
        }
    }
}
