/*
 * Adds the per-day callback used by the store's loadTopics, which hands back the day, the subject
 * and the day map it was called with.
 */
package com.pridevio.common;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Receives topics read from the device's store, and the topics of one day (or month) of a subject
 * for the analysis charts.
 */
public interface TopicCallback extends TopicListCallback {
    void onTopicDayLoaded(List<BaseInfo> topics, Calendar day, SubjectInfo subject, HashMap<Calendar, List<BaseInfo>> dayMap);
}
