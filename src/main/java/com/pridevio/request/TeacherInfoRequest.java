/*
 * Loads either a teacher's profile or that teacher's course-group and pupil counts, depending on
 * which constructor built the request. run sends the teacher's userId, adding a dataType of
 * "user_find" for the profile case. When the flag is 0 it passes the "data" object to
 * parseTeacherInfo or parseCounts and sends 290. Failures send 291, and errorMessage takes the
 * server's "msg" when one is given. Results are read afterwards through the getters, which return
 * null or 0 until a successful parse has filled them.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.TeacherInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.log.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取老师信息
 */
public class TeacherInfoRequest extends BaseRequest {
    public static final int TYPE_TEACHER_INFO = 0; // 获取老师信息
    public static final int TYPE_COUNT_STATS = 1; // 获取老师建立的课程组数、辅导的学生数

    private TeacherInfo teacherInfo;
    /**
     * Default text used when the server gives no "msg"; it is replaced only when a nonzero flag
     * arrives with a message.
     */
    private String errorMessage = "获取信息失败";
    private int userId; // 查询哪个老师的信息
    private int courseNum;
    private int pupilNum;
    private int requestType;

    public TeacherInfoRequest(int userId) {
        // The profile URL is looked up by this class's Class.toString() text, which carries the
        // "class " prefix before the full name.
        super(ApiUrls.getInstance().getPxUrl(TeacherInfoRequest.class.toString()));
        this.userId = userId;
        requestType = TYPE_TEACHER_INFO;
    }

    /**
     * Meant for the count query; requestType decides which parser runs, so passing
     * TYPE_COUNT_STATS is what makes parseCounts fill the counts.
     */
    public TeacherInfoRequest(int userId, int requestType) {
        super(ApiUrls.TEACHER_COURSE_PUPIL_NUM_URL);
        this.userId = userId;
        this.requestType = requestType;
    }

    public TeacherInfo getTeacherInfo() {
        return teacherInfo;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    public int getCourseNum() {
        return courseNum;
    }

    public int getPupilNum() {
        return pupilNum;
    }

    @Override
    public void run() {
        super.run();
        HashMap<String, String> map = new HashMap<String, String>();
        // Only the profile query needs a dataType key; the count query is told apart by its URL
        // alone.
        switch (requestType) {
            case TYPE_TEACHER_INFO: // 获取老师信息
                map.put("dataType", "user_find");
                break;
        }
        map.put("userId", String.valueOf(userId));

        try {
            Logger.log("info---ReqGetTeacherInfo--------map = " + map);
            String result = NetworkUtils.request(this, map);
            Logger.log("info---ReqGetTeacherInfo--------result = "+result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObj = new JSONObject(result);
                int flag = resultObj.isNull("flag") ? 1 : resultObj.optInt("flag");
                if (flag == 0) {
                    JSONObject jsonObject = resultObj.getJSONObject("data");
                    if (jsonObject != null) {
                        switch (requestType) {
                            case TYPE_TEACHER_INFO: // 获取老师信息
                                parseTeacherInfo(jsonObject);
                                break;
                            case TYPE_COUNT_STATS: // 获取老师建立的课程组数、辅导的学生数
                                parseCounts(jsonObject);
                                break;
                        }
                    }
                    // 290 is sent whenever flag is 0, so the getters hold parsed values only if
                    // requestType matched one of the two cases above.
                    notifyResult(290, this);
                } else {
                    // An absent or JSON-null "msg" keeps the current text; for example {"flag":2}
                    // leaves "获取信息失败".
                    errorMessage = resultObj.isNull("msg") ? errorMessage : resultObj.optString("msg");
                    notifyResult(291, this);
                }
            } else {
                notifyResult(291, this);
            }
        } catch (Exception e) {
            notifyResult(291, this);
            e.printStackTrace();
        }
    }

    private void parseCounts(JSONObject jobj) {
        // Missing counts fall back to 0, so a successful reply without them reads as no course
        // groups and no pupils.
        courseNum = jobj.isNull("courseNum") ? 0 : jobj.optInt("courseNum");
        pupilNum = jobj.isNull("pupilNum") ? 0 : jobj.optInt("pupilNum");
    }

    private void parseTeacherInfo(JSONObject jobj) {
        TeacherInfo info = new TeacherInfo();
        info.username = jobj.isNull("username") ? "" : jobj.optString("username");
        // Missing numbers use sentinels: -1 for headerPicture and id, 0 for schoolAge and
        // courseNum. A missing teachingFeature becomes "暂未填写" rather than an empty string.
        info.headerPicture = jobj.isNull("headerPicture") ? -1 : jobj.optInt("headerPicture");
        info.gender = jobj.isNull("gender") ? "" : jobj.optString("gender");
        info.id = jobj.isNull("id") ? -1 : jobj.optInt("id");
        info.realname = jobj.isNull("realname") ? "" : jobj.optString("realname");
        info.interestSubjects = jobj.isNull("interestSubjects") ? "" : jobj.optString("interestSubjects");
        info.schoolName = jobj.isNull("schoolName") ? "" : jobj.optString("schoolName");
        info.videoDescription = jobj.isNull("videoDescription") ? "" : jobj.optString("videoDescription");
        info.schoolAge = jobj.isNull("schoolAge") ? 0 : jobj.optInt("schoolAge");
        info.degree = jobj.isNull("degree") ? "" : jobj.optString("degree");
        info.graduatedSchool = jobj.isNull("graduatedSchool") ? "" : jobj.optString("graduatedSchool");
        info.workIn = jobj.isNull("workIn") ? "" : jobj.optString("workIn");
        info.teachingFeature = jobj.isNull("teachingFeature") ? "暂未填写" : jobj.optString("teachingFeature");
        info.courseNum = jobj.isNull("courseNum") ? 0 : jobj.optInt("courseNum");
        // The field is assigned only after every key is read, so getTeacherInfo never sees a
        // half-filled object.
        teacherInfo = info;
    }
}
