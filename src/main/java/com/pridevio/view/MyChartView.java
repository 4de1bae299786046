/*
 * Draws a line chart in onDraw from two maps keyed by Calendar. The keys of dayInfos, sorted,
 * choose which points exist and their order from left to right. data gives each point's value, and
 * a key missing from data counts as 0. The Y scale runs from 0 at the bottom axis to maxValue,
 * with a label every yAxisStep, and X labels go under every xAxisStep-th point. Only setChartData
 * and setStyle invalidate, so the other setters show at the next redraw, and setChartData must run
 * before the first draw for labels to have a size.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pridevio.common.BaseInfo;
import com.pridevio.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A line chart of counts by day (or by month, with the month axis): one point for each day of
 * setDayInfos, its value from setChartData, on a Y axis from 0 to the maximum value.
 */
public class MyChartView extends View {
    public enum Mstyle {
        Line
    }

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its keys choose the points; onDraw reads none of its lists.
     */
    private HashMap<Calendar, List<BaseInfo>> dayInfos = new HashMap<Calendar, List<BaseInfo>>();
    private HashMap<Calendar, Integer> data = new HashMap<Calendar, Integer>();
    private String xUnit = "";
    private String yUnit = "";
    private boolean showValues;
    private boolean monthAxis;
    private int xAxisStep = 1;
    /**
     * Divides every Y position; the default is 20.
     */
    private int maxValue = 20;
    private int yAxisStep = 5;
    private int leftMargin;
    private int bottomMargin;

    public MyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        axisPaint.setColor(Color.parseColor("#FF757575"));
        linePaint.setColor(Color.parseColor("#FF2BB9E7"));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setDayInfos(HashMap<Calendar, List<BaseInfo>> dayInfos) {
        this.dayInfos = dayInfos;
    }

    /** The value of each day, the label text size in sp, the line width in dp, the units, and whether values are written at the points. */
    public void setChartData(HashMap<Calendar, Integer> data, int textSize, int lineWidth, String xUnit, String yUnit,
            boolean showValues) {
        this.data = data;
        this.xUnit = xUnit;
        this.yUnit = yUnit;
        this.showValues = showValues;
        // textSize is in sp and is turned into pixels by scaledDensity. One paint draws both the
        // axes and the labels, so this size also sets the room kept under the X axis and at the
        // top.
        axisPaint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setStrokeWidth(DisplayUtils.dip2px(lineWidth));
        invalidate();
    }

    public void setXAxisStep(int step) {
        xAxisStep = step;
    }

    public void setMonthAxis(boolean monthAxis) {
        this.monthAxis = monthAxis;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setYAxisStep(int step) {
        yAxisStep = step;
    }

    public void setLeftMargin(int dp) {
        leftMargin = DisplayUtils.dip2px(dp);
    }

    public void setBottomMargin(int dp) {
        bottomMargin = DisplayUtils.dip2px(dp);
    }

    public void setStyle(Mstyle style) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The Y axis sits right of leftMargin plus the width of the label for maxValue with its
        // unit; a 20 px margin and a 40 px label put it at x = 60.
        float left = leftMargin + axisPaint.measureText(maxValue + yUnit);
        float bottom = getHeight() - bottomMargin;
        // One text height is kept free at the top for the maxValue label. A value v is drawn at
        // bottom - height * v / maxValue.
        float height = bottom - axisPaint.getTextSize();
        canvas.drawLine(left, bottom, getWidth(), bottom, axisPaint);
        canvas.drawLine(left, bottom, left, 0, axisPaint);
        // yAxisStep must be positive or no Y labels are drawn; with a maximum of 20 and a step of
        // 5, the labels are 0, 5, 10, 15 and 20.
        for (int value = 0; yAxisStep > 0 && value <= maxValue; value += yAxisStep) {
            canvas.drawText(value + yUnit, leftMargin, bottom - height * value / maxValue, axisPaint);
        }
        List<Calendar> days = new ArrayList<Calendar>(dayInfos.keySet());
        // Calendar compares by time, so the points run from oldest to newest.
        Collections.sort(days);
        // Each point gets an equal slot of the width right of the axis and sits in its middle: 3
        // days over 300 px give x = left + 50, 150 and 250. The max with 1 keeps an empty map from
        // dividing by zero.
        float step = (getWidth() - left) / Math.max(days.size(), 1);
        Path line = new Path();
        for (int i = 0; i < days.size(); i++) {
            // The lookup uses Calendar equality, so a key in data must equal the dayInfos key in
            // time and in calendar settings, not just share its day.
            Integer value = data.get(days.get(i));
            float x = left + step * (i + 0.5f);
            float y = bottom - height * (value == null ? 0 : value) / maxValue;
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
            // xAxisStep must be at least 1, because it is used as a divisor for the remainder.
            if (i % xAxisStep == 0) {
                // Calendar months count from 0, hence the + 1.
                int label = monthAxis ? days.get(i).get(Calendar.MONTH) + 1 : days.get(i).get(Calendar.DAY_OF_MONTH);
                canvas.drawText(label + xUnit, x, bottom + axisPaint.getTextSize(), axisPaint);
            }
            if (showValues && value != null) {
                canvas.drawText(String.valueOf(value), x, y, axisPaint);
            }
        }
        canvas.drawPath(line, linePaint);
    }
}
