/*
 * Shows revenue charts picked from a spinner: daily revenue for the current month as bars
 * (position 0), revenue per client as a pie (1), and revenue per stored month as bars (2).
 * Selecting an entry shows a matching prompt in a snackbar and calls populate. populate switches
 * which chart is visible, loads rows from DBHelper into a list field and, if that list has rows,
 * sets up the chart. The set*Data methods read the list that populate has just filled and query
 * DBHelper again for each row's total, so they must run after populate loads that list.
 */
package com.norderix.invoicemakerapplication;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.norderix.invoicemakerapplication.model.DBHelper;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class StatsFragment extends Fragment {
    CoordinatorLayout coordinatorLayout;
    Spinner spinner;
    BarChart barChart;
    PieChart pieChart;
    /**
     * Typeface loaded once from an app asset and applied to axis labels, value labels and the pie
     * centre text.
     */
    Typeface tf;

    DBHelper mDbHelper;
    String[] prompts;

    /**
     * Rows as maps with "key_*" entries. populate fills the list for the current spinner position,
     * and the data builders read it.
     */
    ArrayList<HashMap<String, Object>> dayList, monthList, clientList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_stats, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initComponents();
        setListeners();

        getActivity().setTitle(getResources().getString(R.string.stats));
    }

    private void initComponents() {
        Toolbar mToolbar = getActivity().findViewById(R.id.toolbar_actionbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

        coordinatorLayout = getActivity().findViewById(R.id.coordinatorLayout);
        spinner = getActivity().findViewById(R.id.spinner_stats);
        // Position 0 is the daily chart; the listener attached in setListeners is what actually
        // draws a chart for the selection.
        spinner.setSelection(0);

        barChart = getActivity().findViewById(R.id.barChart);
        pieChart = getActivity().findViewById(R.id.pieChart);

        mDbHelper = new DBHelper(getActivity());
        prompts = new String[]{getResources().getString(R.string.stats_prompt1),
                getResources().getString(R.string.stats_prompt2),
                getResources().getString(R.string.stats_prompt3)};

        tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
    }

    private void setListeners() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // prompts is indexed by the spinner position, so the spinner entries and the three
                // prompts must stay in the same order.
                Snackbar.make(coordinatorLayout, prompts[position], Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
                populate(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void populate(int position) {
        if(position == 0) {
            pieChart.setVisibility(View.GONE);
            barChart.setVisibility(View.VISIBLE);

            Calendar c = Calendar.getInstance();
            int y = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so adding 1 gives 1–12; stored months are 1-based, as
            // the month - 1 lookup in setBarChartData shows.
            int m = c.get(Calendar.MONTH) + 1;

            dayList = mDbHelper.getDayList(m, y);

            // With no rows, chart setup and data are skipped entirely; only the visibility change
            // above takes effect.
            if(dayList.size() != 0) {
                // Always 31 day slots, whatever the month's length; days past the month's end
                // simply get no bar.
                populateBarChart(31, position);
            }
        } else if(position == 1) {
            pieChart.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.GONE);

            clientList = mDbHelper.getClientList();
            if(clientList.size() != 0) {
                populatePieChart();
            }
        } else if(position == 2) {
            pieChart.setVisibility(View.GONE);
            barChart.setVisibility(View.VISIBLE);

            monthList = mDbHelper.getMonthList();

            if(monthList.size() != 0) {
                // At least 12, or the row count when it is larger, e.g. 15 stored months give 15.
                // This size only feeds setMaxVisibleValueCount, since the monthly data adds one
                // label per row.
                int size = 12;
                if(monthList.size() > 12) {
                    size = monthList.size();
                }

                populateBarChart(size, position);
            }
        }
    }

    private void populateBarChart(int size, int position) {
        barChart.setDrawValueAboveBar(true);
        // Value labels are drawn only while no more than size entries are visible.
        barChart.setMaxVisibleValueCount(size);
        barChart.setPinchZoom(true);
        barChart.setDrawGridBackground(false);
        barChart.setDescription("");

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setLabelCount(8);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(tf);
        rightAxis.setLabelCount(8);

        // setting chart data
        setBarChartData(size, position);

        barChart.animateY(700);

        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    private void setBarChartData(int count, int position) {
        String legendText;
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        if(position == 0) {
            legendText = "Daily revenue";
            for (int i = 0; i < count; i++) {
                // Labels "1" to "count"; x index i stands for day i + 1.
                xVals.add((i + 1) + "");
            }

            // For each day slot, scans every row and adds a bar for rows whose key_day equals that
            // day. getDailySum is queried for every row on every pass, i.e. count × rows queries.
            // Two rows with the same day give two entries at one index, and rows with a day above
            // count are never placed.
            for(int i=0; i < count; i++) {
                for (int j=0; j < dayList.size(); j++) {
                    HashMap<String, Object> map = dayList.get(j);
                    int day = (Integer)map.get("key_day");
                    int month = (Integer)map.get("key_month");
                    int year = (Integer)map.get("key_year");
                    Double dailySum = mDbHelper.getDailySum(day, month, year);

                    if(day == i+1)
                        yVals1.add(new BarEntry(Float.parseFloat(String.valueOf(dailySum)), i));
                }
            }
        } else {
            legendText = "Monthly revenue";

            // One label and one bar per row, in list order; the x index is the row's position, not
            // its month number.
            for (int i = 0; i < monthList.size(); i++) {
                HashMap<String, Object> map = monthList.get(i);
                int month = (Integer)map.get("key_month");
                int year = (Integer)map.get("key_year");
                Double monthlySum = mDbHelper.getMonthlySum(month, year);
                // Short month names are 0-based, so month 3 gives the third name in the default
                // locale. substring(2) then skips the first two characters of the year, so a
                // four-digit year keeps its last two digits, and the label becomes, e.g., "Mar-"
                // plus those digits.
                String monthName = new DateFormatSymbols().getShortMonths()[month - 1];

                // adding months
                xVals.add(monthName + "-" + String.valueOf(year).substring(2));
                yVals1.add(new BarEntry(Float.parseFloat(String.valueOf(monthlySum)), i));
            }
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, legendText);
        // 35 percent of each bar's slot is left as space between bars.
        set1.setBarSpacePercent(35f);
        set1.setColors(new int[] {getResources().getColor(R.color.myPrimaryColor)});

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        // BarData matches x labels and entries by index, so xVals[i] labels the entry whose x
        // index is i.
        BarData data = new BarData(xVals, dataSets);

        data.setValueTypeface(tf);

        barChart.setData(data);
    }

    private void populatePieChart() {
        // Slices show each client's share of the total; the PercentFormatter set later adds the
        // percent sign to those values.
        pieChart.setUsePercentValues(true);
        pieChart.setHoleColorTransparent(true);
        pieChart.setCenterTextTypeface(tf);
        pieChart.setHoleRadius(60f);
        pieChart.setDescription("");
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setCenterText("Revenue per Clients");

        // setting chart data
        setPieChartData();

        pieChart.animateXY(1500, 1500);

        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
    }

    private void setPieChartData() {
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < clientList.size(); i++) {
            HashMap<String, Object> map = clientList.get(i);
            String name = (String) map.get("key_client_name");
            int id = (Integer)map.get("key_client_id");
            // Revenue is queried per client id; entry index i lines up with the name at xVals[i].
            Float revenuePerClient = mDbHelper.getRevenuePerClient(id);

            yVals1.add(new Entry(revenuePerClient.floatValue(), i));
            xVals.add(name);
        }

        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals1, getResources().getString(R.string.clients));
        dataSet.setSliceSpace(3f);
        // Twelve colours are given; with more clients than that, the chart library reuses them in
        // order.
        dataSet.setColors(new int[]{getResources().getColor(R.color.l_blue), getResources().getColor(R.color.yellow), getResources().getColor(R.color.cyan),
                getResources().getColor(R.color.amber), getResources().getColor(R.color.teal), getResources().getColor(R.color.orange), getResources().getColor(R.color.green),
                getResources().getColor(R.color.brown), getResources().getColor(R.color.l_green), getResources().getColor(R.color.purple), getResources().getColor(R.color.lime),
                getResources().getColor(R.color.indigo)});

        // instantiate pie data object now
        PieData data = new PieData(xVals, dataSet);
        // The value formatter and typeface are set on the same PieData object the chart now holds.
        pieChart.setData(data);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTypeface(tf);

        // undo all highlights
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }
}
