/*
 * Shows one checkbox for the earpiece mode. It starts from the value AppPreferences holds and
 * writes each change straight back, so the setting has no separate save step.
 */
package com.myapplication;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pridevio.activity.BaseActivity;
import com.pridevio.cuotiben.R;

/**
 * 模式设置: whether voice notes play through the earpiece instead of the speaker, as AppPreferences
 * keeps it.
 */
public class StudyModeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_mode_activity);
        ((TextView) findViewById(R.id.txt_title)).setText("模式设置");
        CheckBox earphone = (CheckBox) findViewById(R.id.cb_earphone_mode);
        // The box is checked before the listener is attached, so restoring the stored value does
        // not write it back.
        earphone.setChecked(appPreferences.isEarphoneMode());
        earphone.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle is stored at once, and there is no cancel, so leaving the screen keeps the
        // last state.
        appPreferences.setEarphoneMode(isChecked);
    }
}
