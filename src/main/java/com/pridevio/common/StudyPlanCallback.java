/*
 * Callbacks for study plans; the store's queryStudyPlans calls onStudyPlansLoaded on the main
 * thread.
 */
package com.pridevio.common;

import java.util.List;

/**
 * Receives study plans read from the device's store.
 */
public interface StudyPlanCallback {
    void onStudyPlansLoaded(List<StudyPlanInfo> plans);

    void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> plans);
}
