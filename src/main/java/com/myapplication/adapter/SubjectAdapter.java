/*
 * Binds a list of SubjectInfo to a RecyclerView, each row a plain TextView built in code that
 * shows subjectName. Taps go to the single OnSubjectClickListener set on the adapter. setSubjects
 * swaps the whole list and redraws every row.
 */
package com.myapplication.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.common.SubjectInfo;

import java.util.List;

/**
 * The subject strip of the home page, one name a subject.
 */
public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {
    /** Told of a tapped subject. */
    public interface OnSubjectClickListener {
        void onSubjectClick(SubjectInfo subject);
    }

    private List<SubjectInfo> subjects;
    private OnSubjectClickListener listener;

    public SubjectAdapter(List<SubjectInfo> subjects) {
        this.subjects = subjects;
    }

    public void setOnSubjectClickListener(OnSubjectClickListener listener) {
        this.listener = listener;
    }

    public void setSubjects(List<SubjectInfo> subjects) {
        this.subjects = subjects;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any subjects arrive and
        // filled later through setSubjects.
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(parent.getContext());
        name.setGravity(Gravity.CENTER);
        name.setTextSize(16);
        // setTextSize without a unit is in sp, while setPadding takes raw pixels, so the padding
        // does not scale with screen density the way the text does.
        name.setPadding(30, 20, 30, 20);
        return new SubjectViewHolder(name);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        final SubjectInfo subject = subjects.get(position);
        holder.name.setText(subject.subjectName);
        // A new click listener is set on every bind because holders are recycled across positions.
        // The captured subject must be the one bound to this position now.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // receives clicks; with none set, taps do nothing.
                if (listener != null) {
                    listener.onSubjectClick(subject);
                }
            }
        });
    }

    public static class SubjectViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        SubjectViewHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
