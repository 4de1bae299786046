/* Stand-in for the exam module's exam record, which can't be had here: only the exam time that the app reads. */
package com.ctb.cuotibenexam.util;

import com.pridevio.common.BaseInfo;

public class ExamInfo extends BaseInfo {
    /** When the exam was taken, in ms since 1970. */
    public long mexamTime;
}
