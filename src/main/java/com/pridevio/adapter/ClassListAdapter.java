/*
 * Adapts a list of ClassInfo to plain TextViews showing className. Row views are built in code,
 * and a recycled one is reused.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.common.ClassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pupil's classes, one name a row, for the class ranking.
 */
public class ClassListAdapter extends BaseAdapter {
    private final Context context;
    private List<ClassInfo> classes;

    public ClassListAdapter(Context context, List<ClassInfo> classes) {
        this.context = context;
        // A null list becomes empty, so getCount works before data arrives. setData stores its
        // list as given, so it needs a non-null one.
        this.classes = classes == null ? new ArrayList<ClassInfo>() : classes;
    }

    public void setData(List<ClassInfo> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always TextViews built below, so the cast holds. Padding and size are
        // set only on a new view, because a reused one keeps them.
        TextView name = (TextView) convertView;
        if (name == null) {
            name = new TextView(context);
            name.setPadding(32, 32, 32, 32);
            name.setTextSize(16);
        }
        name.setText(classes.get(position).className);
        return name;
    }
}
