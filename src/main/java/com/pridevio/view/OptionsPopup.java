/*
 * Fills a ListView with the labels of the given items, in order, and shows it as a focusable popup
 * at the top-right corner of the activity's window. A click reports the row position, which is the
 * item's index in the list passed in, so the caller looks the value up there. The context must be
 * an Activity, because show anchors the popup to its decor view.
 */
package com.pridevio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pridevio.common.LabeledValue;

import java.util.List;

/**
 * A menu of labelled items that drops down at the screen's top right.
 */
public class OptionsPopup extends PopupWindow {
    private final Activity activity;
    private final ListView list;

    public OptionsPopup(Context context, List<LabeledValue> items) {
        super(context);
        // The cast throws a ClassCastException for a context that is not an Activity.
        activity = (Activity) context;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        for (LabeledValue item : items) {
            // Only the labels go into the adapter; the LabeledValue objects are not kept.
            adapter.add(item.getLabel());
        }
        list = new ListView(context);
        list.setAdapter(adapter);
        setContentView(list);
        // Wrap content in both directions, so the popup is as wide as its widest label.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
    }

    /** A chosen item closes the menu, then goes to the listener. */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                dismiss();
                // Forwards the same position, which the caller maps back to its own item list.
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    public void show() {
        // Offsets of 0, 0 put the popup flush with the corner.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
    }
}
