/*
 * Callbacks that the store's exam reads deliver their results to. onExamInfosLoaded also hands
 * back the subject, day map and day it was asked for, so a chart caller can file the results under
 * that day.
 */
package com.pridevio.common;

import com.ctb.cuotibenexam.util.ExamInfo;
import com.ctb.cuotibenexam.util.InviteShouldSearchExamInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Receives exams read from the device's store: lists of them, or those of one day (or month) of
 * a subject for the analysis charts.
 */
public interface ExamCallback {
    void onExamListLoaded(List<ExamInfo> exams);

    void onExamInfosLoaded(List<BaseInfo> exams, SubjectInfo subject, HashMap<Calendar, List<BaseInfo>> dayMap, Calendar day);

    void onInviteExamsLoaded(List<InviteShouldSearchExamInfo> exams);
}
