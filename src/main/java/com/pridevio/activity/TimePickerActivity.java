/*
 * Reads the date and time pickers when confirm is tapped and returns the moment with RESULT_OK,
 * both as "yyyy-MM-dd HH:mm" text and as a Date.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pridevio.cuotiben.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lets the user pick a day and a time; returns them as "time" (text) and "date".
 */
public class TimePickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_picker_activity);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DatePicker day = (DatePicker) findViewById(R.id.date_picker);
        TimePicker time = (TimePicker) findViewById(R.id.time_picker);
        Calendar picked = Calendar.getInstance();
        // Calendar months are 0-based like DatePicker's, so getMonth passes straight through.
        // Seconds are set to 0 here and milliseconds on the next line, so two picks of the same
        // minute give equal Dates.
        picked.set(day.getYear(), day.getMonth(), day.getDayOfMonth(), time.getHour(), time.getMinute(), 0);
        picked.set(Calendar.MILLISECOND, 0);
        setResult(RESULT_OK, new Intent()
                .putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(picked.getTime()))
                .putExtra("date", picked.getTime()));
        finish();
    }
}
