/*
 * Two callbacks for a subject's knowledge points. The store's loadKnowledgePoints calls
 * onPointsLoaded with fromNetwork false, and each point carries its count of stored topics.
 */
package com.pridevio.common;

import com.pridevio.model.ItemDefineSortData;

import java.util.List;

/**
 * Receives a subject's knowledge points, on the main thread.
 */
public interface KnowledgePointCallback {
    /** The points (never null); fromNetwork tells that they came from the server just now. */
    void onPointsLoaded(List<ItemDefineSortData> points, SubjectInfo subject, boolean fromNetwork);

    void onLocalPointsLoaded(List<ItemDefineSortData> points, SubjectInfo subject);
}
