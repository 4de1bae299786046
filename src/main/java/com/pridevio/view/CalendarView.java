/*
 * Builds a fixed grid of 6 rows by 7 TextViews once in the constructor, then refills it in render
 * whenever the month or the topic list changes. The month shown lives in one Calendar pinned to
 * midnight on its 1st. dayStart turns a cell index into that day's start time, and topicsOf
 * filters the topic list to a one-day window from it; both render and onClick go through that
 * pair. Cells inside the month carry their index as a tag, which is how onClick tells real days
 * from padding cells. setStartDate only limits showPreviousMonth and does not redraw.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.common.CreateTopicInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month of days, Sunday first, each showing how many topics were recorded on it. A tapped day
 * with topics is handed to the listener; with clicks enabled, a day without topics is too. The
 * months go back as far as the start date.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

    public interface OnDateSelectListener {
        void onDateSelected(Date startDate, Date endDate, Date currentDate, List<CreateTopicInfo> topicList);
    }

    /**
     * A day is a fixed 86,400,000 ms window, so topicsOf counts exactly that span from a cell's
     * start.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
    /**
     * Always midnight on the 1st of the month shown, because the constructor pins it and the month
     * steps keep the day and time. dayStart and render read its weekday to place day 1.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Six rows of seven cells fit any month: a 31-day month starting on Saturday uses cells 6 to
     * 36.
     */
    private final TextView[] cells = new TextView[42];
    /**
     * Left at the epoch until setStartDate is called, so showPreviousMonth can step back as far as
     * the epoch's month.
     */
    private Date startDate = new Date(0);
    private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
    private boolean clickEnabled = true;
    private OnDateSelectListener listener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Pins the current month to its 1st at midnight before any cell is drawn, because render
        // and dayStart count from it.
        firstOfMonth(month);
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 12, 0, 12);
                cell.setOnClickListener(this);
                // The index row * 7 + col is the cell's place in reading order, and render and
                // dayStart use the same numbering; for example, row 2, column 3 is cell 17.
                cells[row * 7 + col] = cell;
                // A width of 0 with weight 1 splits each row into seven equal columns.
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(week);
        }
        render();
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Read only by showPreviousMonth; the grid is not redrawn.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTopics(List<CreateTopicInfo> topics) {
        // Keeps the caller's list itself, so later changes to that list show at the next render.
        this.topics = topics;
        render();
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /** The month shown, as yyyy-MM. */
    public String getYearAndMonth() {
        return monthFormat.format(month.getTime());
    }

    /**
     * Steps back one month unless that month falls before the start date's month, and returns the
     * month now shown in either case, so the caller sees from the result whether it moved.
     */
    public String showPreviousMonth() {
        Calendar previous = (Calendar) month.clone();
        previous.add(Calendar.MONTH, -1);
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        // The start date is cut to its month's 1st, so a start on the 15th still allows its own
        // month to be shown but not the month before it.
        firstOfMonth(start);
        if (!previous.before(start)) {
            month.add(Calendar.MONTH, -1);
            render();
        }
        return getYearAndMonth();
    }

    public String showNextMonth() {
        // No upper bound: months after the current one can be shown too.
        month.add(Calendar.MONTH, 1);
        render();
        return getYearAndMonth();
    }

    private static void firstOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private long dayStart(int index) {
        Calendar day = (Calendar) month.clone();
        // The 1st sits at index DAY_OF_WEEK - 1, with Sunday as 1. For a month starting on Tuesday
        // (offset 2), index 5 becomes the 4th. Indices outside the month give days of the adjacent
        // months, because add rolls over.
        day.add(Calendar.DAY_OF_MONTH, index - (month.get(Calendar.DAY_OF_WEEK) - 1));
        return day.getTimeInMillis();
    }

    private List<CreateTopicInfo> topicsOf(long start) {
        List<CreateTopicInfo> ofDay = new ArrayList<CreateTopicInfo>();
        for (CreateTopicInfo topic : topics) {
            // Half-open window: a topic stamped exactly at the next midnight counts for the next
            // day.
            if (topic.mCreateTime >= start && topic.mCreateTime < start + DAY_MS) {
                ofDay.add(topic);
            }
        }
        return ofDay;
    }

    private void render() {
        // first is the cell of the 1st, from 0 for Sunday to 6 for Saturday. With days as the
        // month's length, cells first to first + days - 1 are the month's days.
        int first = month.get(Calendar.DAY_OF_WEEK) - 1;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            boolean inMonth = i >= first && i < first + days;
            // Each day of the month scans the whole topic list once; padding cells skip the scan
            // and show no count.
            int count = inMonth ? topicsOf(dayStart(i)).size() : 0;
            cells[i].setText(!inMonth ? "" : count > 0 ? (i - first + 1) + "\n" + count + "题" : String.valueOf(i - first + 1));
            cells[i].setBackgroundColor(count > 0 ? Color.parseColor("#FFB3E5FC") : Color.TRANSPARENT);
            cells[i].setTextColor(Color.parseColor("#FF212121"));
            // Only cells inside the month get a tag, which onClick needs to find the day.
            cells[i].setTag(inMonth ? Integer.valueOf(i) : null);
        }
    }

    @Override
    public void onClick(View v) {
        // Padding cells and a missing listener stop here.
        if (v.getTag() == null || listener == null) {
            return;
        }
        long start = dayStart((Integer) v.getTag());
        List<CreateTopicInfo> ofDay = topicsOf(start);
        // A day with topics is always reported; an empty day is reported only while clicks are
        // enabled.
        if (!ofDay.isEmpty() || clickEnabled) {
            // The end is the last millisecond of the day, and the start doubles as currentDate.
            listener.onDateSelected(new Date(start), new Date(start + DAY_MS - 1), new Date(start), ofDay);
        }
    }
}
