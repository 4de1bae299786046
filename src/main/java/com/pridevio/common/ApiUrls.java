package com.pridevio.common;

import android.text.TextUtils;

import com.pridevio.request.AuthSession;

import java.util.HashMap;

public class ApiUrls {

     /**
      * Read from the system property cuotiben.host, with a built-in default. It must stay declared
      * first: static fields are initialized in textual order, and a field declared before it would
      * concatenate null into its address.
      */
     public static String HOST = System.getProperty("cuotiben.host", "www.server.example");
     public static String UPLOAD_URL = "http://" + HOST
     + "/LoginServer/servlet/FileUpload";
     public static String VERSION_UPDATE_URL = "http://" + HOST
     + "/LoginServer/versionUpdateServlet";
     public static String VOICE_UPLOAD_URL = "http://" + HOST
     + "/LoginServer/voiceFileUploadServlet";
    /**
     * Same servlet as DOWNLOAD_URL but ending in a slash, so a path segment can be appended
     * directly.
     */
    public static String DOWNLOAD_URL_PREFIX = "http://" + HOST
            + "/LoginServer/downloadServlet/";
    public static String DOWNLOAD_URL = "http://" + HOST
            + "/LoginServer/downloadServlet";
     /**
      * Fixed address used only by getIpAppServletUrl, independent of HOST.
      */
     public static String IP_ADDRESS = "203.0.113.10";
     /**
      * Unlike the HOST-based fields, this and the next two addresses are fixed strings and do not
      * follow the cuotiben.host property.
      */
     public static String JJW_URL = "http://www.server.example/LoginServer/cth/jjw";
    public static String REG_URL = "http://www.study.example/json/regCthUser";
    public static String QUERY_ID_URL = "http://users.partner.example/users/queryIdByUsername/";

    public static int PORT = 8605;

    // 应用市场应用地址
    public static String APP_STORE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.pridevio.cuotiben";

     public static String DOWNLOAD_FILE_JSON_URL = "http://" + HOST + "/LoginServer/px/file/download.json";
     /**
      * Format template whose %d needs an integer file id; formatting it with 42 yields the JSON
      * download address followed by ?file_id=42.
      */
     public static String FILE_DOWNLOAD_TEMPLATE_URL = DOWNLOAD_FILE_JSON_URL + "?file_id=%d";

     public static final String TODAY_INTERRUPT_URL = "http://" + HOST + "/LoginServer/find_today_interrupt_data.json";
     
     public static final String BASE_URL = "http://" + HOST;
     public static final String COUNT_BY_SUBJECT_URL = "http://" + HOST + "/LoginServer/course/countByPupilGroupBySubject.json";
     public static final String COUNT_BY_KNOWLEDGE_URL = "http://" + HOST + "/LoginServer/course/countByPupilGroupByKnowledge.json";
     public static final String FIND_BY_KNOWLEDGE_URL = "http://" + HOST + "/LoginServer/course/findAllByPupilAndKnowledge.json";

     /**
      * Instance fields, reached through getInstance(). They are computed when the singleton is
      * constructed, so they use whatever HOST held at that moment rather than at class load.
      */
     public final String bannerUrl = "http://" + HOST + "/LoginServer/banner.json";
     public final String loginVerifyCodeUrl = "http://" + HOST + "/LoginServer/pupil/loginWithVerifyCode.json";
     public final String loginUrl = "http://" + HOST + "/LoginServer/pupil/login.json";
     public final String updatePupilUrl = "http://" + HOST + "/LoginServer/pupil/update.json";
     public final String forgetPasswordUrl = "http://" + HOST + "/LoginServer/pupil/forgetPassword.json";

     public static final String GET_TOKEN_URL = "http://" + HOST + "/LoginServer/im/getToken.json";
     public static final String UPDATE_TOKEN_URL = "http://" + HOST + "/LoginServer/im/updateToken.json";
     public static final String FRIEND_ADD_URL = "http://" + HOST + "/LoginServer/friend/add.json";
     public static final String FRIEND_DELETE_URL = "http://" + HOST + "/LoginServer/friend/delete.json";
     public static final String FRIEND_REQUEST_LIST_URL = "http://" + HOST + "/LoginServer/friend/getRequestList.json";
     public static final String FRIEND_REQUEST_DELETE_URL = "http://" + HOST + "/LoginServer/friend/request/delete.json";
     public static final String FRIEND_FIND_ALL_URL = "http://" + HOST + "/LoginServer/friend/findAll.json";
     public static final String FRIEND_REQUEST_FIND_ONE_URL = "http://" + HOST + "/LoginServer/friend/request/findOne.json";
     public static final String FIND_MY_TEACHERS_URL = "http://" + HOST + "/LoginServer/friend/findMyTeachers.json";
     public static final String TEAM_FIND_ALL_URL = "http://" + HOST + "/LoginServer/im/team/findAll.json";
     public static final String TEAM_MEMBERS_URL = "http://" + HOST + "/LoginServer/im/team/members.json";
     public static final String FRIEND_RECOMMEND_URL = "http://" + HOST + "/LoginServer/friend/recommend.json";
     public static final String SEARCH_USER_URL = "http://" + HOST + "/LoginServer/user/searchByKeyword.json";
     public static final String TEAM_LEAVE_URL = "http://" + HOST + "/LoginServer/im/team/leave.json";
     public static final String TEACHER_COURSE_PUPIL_NUM_URL = "http://" + HOST + "/LoginServer/user/teacher/courseNumAndPupilNum.json";     
     /**
      * Format template with four %s slots, filled in order: userId, userType, appType,
      * downloadFlag.
      */
     public static final String ADD_FRIEND_BY_PHONE_URL = "http://" + HOST + "/LoginServer/resources/friend/add_friend_by_phonenumber.html?userId=%s&userType=%s&appType=%s&downloadFlag=%s";

    /**
     * Two %s slots for userId and userType; appType is already fixed in the string.
     */
    public static final String CTB_URL = "http://" + HOST + "/LoginServer/resources/friend/ctb.html?userId=%s&userType=%s&appType=ctb";

    public static final String BIND_SCHOOL_URL = "http://" + HOST + "/LoginServer/pupil/bindSchool.json";

     public static String OCR_UPLOAD_URL = "http://" + HOST + "/LoginServer/px/file/uploadForOcr.json";
     
     public static final String UNBIND_SCHOOL_URL = "http://" + HOST + "/LoginServer/pupil/unbindSchool.json";
     
     public static final String FIND_ALL_OPEN_COURSE_URL = "http://" + HOST + "/LoginServer/class/findAllOpenCourse.json";
     public static final String FIND_ALL_BY_STUDENT_URL = "http://" + HOST + "/LoginServer/openCourse/findAllByStudent.json";
     public static final String OPEN_COURSE_URL = "http://" + HOST + "/LoginServer/class/openCourse.json";
     
     /**
      * Ends with classId=, so the id is appended by plain concatenation rather than by formatting.
      */
     public static final String CLASS_SCHOOL_URL = "http://" + HOST + "/LoginServer/resources/class_share/class_school.html?classId=";
     public static final String SCORE_URL = "http://" + HOST + "/LoginServer/course/score.json";
     public static final String COMMENT_FIND_ALL_URL = "http://" + HOST + "/LoginServer/course/comment/findAllByCourse.json";
     public static final String COMMENT_ADD_URL = "http://" + HOST + "/LoginServer/course/comment/add.json";

     public static final String FIND_BY_COURSE_PUSHED_URL = "http://" + HOST + "/LoginServer/pupil/findAllByCoursePushed.json";

     public static final String FIND_BY_STUDY_PLAN_PUSHED_URL = "http://" + HOST + "/LoginServer/pupil/findAllByStudyPlanPushed.json";

     public static final String FIND_VIEW_LIST_URL = "http://" + HOST + "/LoginServer/course/findViewList.json";

     public static final String STU_DELETE_COURSE_URL = "http://" + HOST + "/LoginServer/course/stuDelete.json";

     /**
      * As with CLASS_SCHOOL_URL, the course id is concatenated after the trailing '='.
      */
     public static final String COURSE_INDEX_URL = "http://" + HOST + "/LoginServer/resources/course/index.html?courseId=";

     public static final String SCHOOL_URL = "http://" + HOST + "/LoginServer/px/school.json";

     public static final String JOIN_OPEN_COURSE_URL = "http://" + HOST + "/LoginServer/openCourse/join.json";
     public static final String QUIT_OPEN_COURSE_URL = "http://" + HOST + "/LoginServer/openCourse/quit.json";

     public static final String FIND_BY_OPEN_COURSE_URL = "http://" + HOST + "/LoginServer/pupil/findAllByOpenCourse.json";

     public static final String FIND_OPEN_COURSE_URL = "http://" + HOST + "/LoginServer/openCourse/findOne.json";

    /**
     * %d must receive an integer id, because a String argument throws
     * IllegalFormatConversionException. %s takes the download flag.
     */
    public static final String OPEN_COURSE_SHARE_URL = "http://" + HOST + "/LoginServer/resources/class_share/open_course.html?id=%d&downloadFlag=%s";

    public static final String SCHOOL_ADD_URL = "http://" + HOST + "/LoginServer/resources/school/add.html?schoolId=%d&downloadFlag=%s";

    public static final String TOPIC_URL = "http://" + HOST + "/LoginServer/resources/topic/index.html?topicId=%d";
    
    /**
     * %d takes the pupil id; 7 gives an address ending in pupilId=7.
     */
    public static final String LEARNING_DATA_URL = "http://" + HOST + "/LoginServer/learning/data?pupilId=%d";

    /**
     * Assigned only inside getInstance and never reset, so one instance lives for the whole
     * process.
     */
    private static ApiUrls instance;

    /**
     * Captured once at construction. getAuth() and getId() are called anew each time one of the
     * getters below builds a URL.
     */
    private AuthSession session = AuthSession.getInstance();

    private HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Stores into params; a repeated key replaces the earlier value.
     */
    public void putParam(String key, String value) {
        params.put(key, value);
    }

    private void init() {

    }

    private ApiUrls() {
        init();
    }

    /**
     * Synchronizes on the class object so that concurrent first calls cannot each create an
     * instance. Every call takes the lock, even after the instance exists.
     */
    public static ApiUrls getInstance() {
        synchronized (ApiUrls.class) {
            if (instance == null) {
                instance = new ApiUrls();
            }
            return instance;
        }
    }

    /**
     * Falls back to UPLOAD_URL only when HOST is empty. Otherwise it returns the appServlet
     * address with the session values appended as returned, so auth "a1" and id 7 give an address
     * ending in appServlet?auth=a1&id=7.
     */
    public String getAuthAppUrl(String appId) {
        String url = UPLOAD_URL;
        if (!TextUtils.isEmpty(HOST)) {
            url = "http://" + HOST +
                    "/LoginServer/appServlet"
                    + "?auth="
                    + session.getAuth()
                    + "&id=" + session.getId();
        }
        return url;
    }

    /**
     * Three outcomes. A non-empty id is appended directly to QUERY_ID_URL, so id "bob" gives the
     * query prefix ending in /bob. An empty or null id yields the bare appServlet address, with no
     * auth. UPLOAD_URL remains only when the chosen base is empty.
     */
    public String getIdQueryUrl(String appId, String id) {
        String url = UPLOAD_URL;
        if (!TextUtils.isEmpty(id)) {
            if (!TextUtils.isEmpty(QUERY_ID_URL)) {
                url = QUERY_ID_URL + id;
            }
        } else {
            if (!TextUtils.isEmpty(HOST)) {
                url = "http://" + HOST +
                        "/LoginServer/appServlet";
            }
        }
        return url;
    }

    /**
     * Reads HOST on each call, so unlike the static constants it follows a reassigned HOST.
     */
    public String getDeviceTokenUploadUrl() {
        return "http://" + HOST + "/LoginServer/umeng/upload_device_token.json";
    }

    /**
     * Same shape as getAuthAppUrl but targets IP_ADDRESS instead of HOST; UPLOAD_URL is returned
     * only if IP_ADDRESS is empty.
     */
    public String getIpAppServletUrl(String appId) {
        String url = UPLOAD_URL;
        if (!TextUtils.isEmpty(IP_ADDRESS)) {
            url = "http://" + IP_ADDRESS
                    + "/LoginServer/appServlet" + "?auth="
                    + session.getAuth()
                    + "&id=" + session.getId();
        }
        return url;
    }

    /**
     * Builds /LoginServer/FileUpload with auth and id. This path differs from UPLOAD_URL's
     * /LoginServer/servlet/FileUpload, which is returned only when HOST is empty.
     */
    public String getFileUploadUrl(String appId) {
        String url = UPLOAD_URL;
        if (!TextUtils.isEmpty(HOST)) {
            url = "http://" + HOST
                    + "/LoginServer/FileUpload" + "?auth="
                    + session.getAuth()
                    + "&id=" + session.getId();
        }
        return url;
    }

    /**
     * Fixed address on a separate host; like the other studyPlan getters, it does not depend on
     * HOST.
     */
    public String getStudyPlanUrl() {
        return "http://www.study.example/json/studyPlan/get";
    }

    public String getAppServletUrl() {
        return "http://" + HOST + "/LoginServer/appServlet";
    }

    public String getStudyPlanFeedBackUrl() {
        return "http://www.study.example/json/studyPlan/postFeedBack";
    }

    public String getStudyPlanAttachmentUploadUrl() {
        return "http://www.study.example/json/studyPlan/uploadAttachment";
    }

    public String getStudyPlanCompletedUrl() {
        return "http://www.study.example/json/studyPlan/completed";
    }

    /**
     * Adds no auth parameters; UPLOAD_URL is the fallback for an empty HOST.
     */
    public String getPxUrl(String appId) {
        String url = UPLOAD_URL;
        if (!TextUtils.isEmpty(HOST)) {
            url = "http://" + HOST
                    + "/LoginServer/px.json";
        }
        return url;
    }

    public String getRankingListForAllUrl() {
        return "http://" + HOST
                + "/LoginServer/ranking_list_for_all.json";
    }

    public String getRankingListForClassUrl() {
        return "http://" + HOST
                + "/LoginServer/ranking_list_for_class.json";
    }

    public String getZhnlUrl() {
        return "http://" + HOST
                + "/LoginServer/study_data/zhnl.json";
    }

    public String getGxnlUrl() {
        return "http://" + HOST
                + "/LoginServer/study_data/gxnl.json";
    }

    public String getRankingForSubjectKnowledgesUrl() {
        return "http://" + HOST
                + "/LoginServer/study_data/ranking_for_subject_knowledges.json";
    }

    public String getCountGraspTopicDailyUrl() {
        return "http://" + HOST
                + "/LoginServer/study_data/count_grasp_topic_daily.json";
    }

    /**
     * Same address as the loginVerifyCodeUrl field, but built from HOST at call time instead of at
     * construction.
     */
    public String getLoginWithVerifyCodeUrl() {
        return "http://" + HOST + "/LoginServer/pupil/loginWithVerifyCode.json";
    }

}
