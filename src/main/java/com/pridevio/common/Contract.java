/*
 * Declares the column names and content URIs used to address the app's tables through
 * content-provider queries, with one nested class per table. Every nested class implements
 * CommonColumns, which extends BaseColumns, so each one inherits _ID, _COUNT, userTypeColumn,
 * typeOne and typeTwo in addition to its own constants. Most tables expose a pair of URIs that
 * differ only in the notify query parameter, set to the text true or false. Many also add a method
 * that inserts a row id into the path. All URIs share one content authority, and every member is
 * static, so the classes are used without creating instances.
 */
package com.pridevio.common;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Serves only as a namespace; its nested classes hold all the constants.
 */
public class Contract {

    /**
     * Column names shared by every table class below; because it extends BaseColumns, implementers
     * also get _ID ("_id") and _COUNT.
     */
    public interface CommonColumns extends BaseColumns {
        // 列名常量
        public static final String userTypeColumn = "userType";
        /**
         * Plain int constants 1 and 2; nothing in this file ties them to a column, so their
         * meaning comes from the code that uses them.
         */
        public static final int typeOne = 1;
        public static final int typeTwo = 2;
    }

    /**
     * Column names for subject course rows, plus one URI family per subject: each of the ten
     * subjects gets a notify URI, a non-notify URI and a row-id builder, all built the same way.
     */
    public static final class SubjectCourse implements CommonColumns {
        // 列名常量
        public static final String rowId     = BaseColumns._ID;
        public static final String pid       = "pid";
        /**
         * idColumn ("id") is a separate column from rowId ("_id"); mixing them up addresses a
         * different field.
         */
        public static final String idColumn  = "id";
        public static final String content   = "content";
        public static final String subjectType = "subjectType";
        public static final String level       = "level";
        public static final String grade      = "grade";
        public static final String version     = "version";
        // 语文的通知URI
        public static final Uri chineseNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/chinese?notify=true");
        /**
         * Uses the same path as chineseNotifyUri; only the notify query parameter differs.
         * Uri.parse does not validate its input, so a malformed string would fail only when the
         * Uri is used.
         */
        public static final Uri chineseUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/chinese?notify=false");
        /**
         * Inserts the row id as a path segment before the query. For example, rowId 42 with notify
         * true gives a URI ending in "/chinese/42?notify=true". The boolean is concatenated as the
         * text true or false, and a negative id keeps its minus sign.
         */
        public static final Uri chineseUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/chinese/" + rowId
                    + "?notify=" + notify);
        }
        // 数学的通知URI
        public static final Uri mathNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/math?notify=true");
        /**
         * Math variant with the same structure, using the path segment "math".
         */
        public static final Uri mathUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/math?notify=false");
        /**
         * Follows the same row-id pattern as chineseUriForId; a new Uri is parsed on every call,
         * while the constants are parsed once when the class initializes.
         */
        public static final Uri mathUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/math/" + rowId
                    + "?notify=" + notify);
        }
        // 英语的通知URI
        public static final Uri englishNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/english?notify=true");
        /**
         * English pair, again differing only in the notify parameter.
         */
        public static final Uri englishUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/english?notify=false");
        public static final Uri englishUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/english/" + rowId
                    + "?notify=" + notify);
        }
        // 物理的通知URI
        public static final Uri physicsNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/physics?notify=true");
        public static final Uri physicsUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/physics?notify=false");
        public static final Uri physicsUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/physics/" + rowId
                    + "?notify=" + notify);
        }
        // 化学的通知URI
        public static final Uri chemistryNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/chemistry?notify=true");
        public static final Uri chemistryUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/chemistry?notify=false");
        public static final Uri chemistryUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/chemistry/" + rowId
                    + "?notify=" + notify);
        }
        // 生物的通知URI
        public static final Uri biologyNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/biology?notify=true");
        public static final Uri biologyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/biology?notify=false");
        public static final Uri biologyUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/biology/" + rowId
                    + "?notify=" + notify);
        }
        // 历史的通知URI
        public static final Uri historyNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/history?notify=true");
        public static final Uri historyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/history?notify=false");
        public static final Uri historyUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/history/" + rowId
                    + "?notify=" + notify);
        }
        // 政治的通知URI
        public static final Uri politicsNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/politics?notify=true");
        public static final Uri politicsUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/politics?notify=false");
        public static final Uri politicsUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/politics/" + rowId
                    + "?notify=" + notify);
        }
        // 地理的通知URI
        public static final Uri geographyNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/geography?notify=true");
        public static final Uri geographyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/geography?notify=false");
        public static final Uri geographyUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/geography/" + rowId
                    + "?notify=" + notify);
        }
        // 托福的通知URI
        public static final Uri toeflNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/toefl?notify=true");
        /**
         * The last subject family. Each subject is written out by hand, so adding one means adding
         * all three members with a new path segment.
         */
        public static final Uri toeflUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/toefl?notify=false");
        /**
         * Example: toeflUriForId(5, false) gives a URI ending in "/toefl/5?notify=false".
         */
        public static final Uri toeflUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/toefl/" + rowId
                    + "?notify=" + notify);
        }
    }

    /**
     * Columns for topic rows, many exam and invitation fields, and URIs for topics, answers, exam
     * info and exam search; only topics get a row-id builder here.
     */
    public static final class Topic implements CommonColumns {
        // 列名常量
        public static final String topicUploaded     = "topicUploaded";
        public static final String topicUploaded1    = "topicUploaded1";
        public static final String topicUploaded2    = "topicUploaded2";
        public static final String answerUploaded    = "answerUploaded";
        public static final String answerUploaded1   = "answerUploaded1";
        public static final String answerUploaded2   = "answerUploaded2";
        public static final String isParentTopic     = "isParentTopic";
        public static final String pupilId           = "pupilId";
        public static final String examKey           = "examKey";
        /**
         * Holds the same string as topicType, declared below, so both constants name one column;
         * changing one without the other would split them.
         */
        public static final String topicTypeAlt      = "topicType";        // 题目类型别名
        public static final String selectAnswer      = "selectAnswer";
        public static final String noselectUrl       = "noselectUrl";
        public static final String isDraft           = "isDraft";          // 草稿
        public static final String topicSource       = "topicSource";
        /**
         * voiceMsgTime, voiceMsgUrl and voiceFileUploaded are separate columns describing one
         * voice message.
         */
        public static final String voiceMsgTime      = "voiceMsgTime";
        public static final String voiceMsgUrl       = "voiceMsgUrl";
        public static final String voiceFileUploaded = "voiceFileUploaded";

        public static final String isLearn = "isLearn";  // 是否已经学习
        public static final String examType = "examType";
        public static final String examStatus = "examStatus";
        public static final String examParent = "examParent";
        public static final String examPupil = "examPupil";
        public static final String examTime = "examTime";
        public static final String examTimeDate = "examTimeDate";
        /**
         * Score columns for the three exam kinds; the matching count columns follow.
         */
        public static final String selfExamScore = "selfExamScore";
        public static final String inviteExamScore = "inviteExamScore";
        public static final String shouldExamScore = "shouldExamScore";
        /**
         * The column values end in a lowercase "count" ("selfExamcount"), unlike the constant
         * names, so raw SQL must use the values. These are table columns, separate from the
         * self_exam_count preference key in AppPreferences.
         */
        public static final String selfExamCount = "selfExamcount";
        public static final String inviteExamCount = "inviteExamcount";
        public static final String shouldExamCount = "shouldExamcount";
        public static final String topicStartTime = "topicStartTime";
        public static final String topicStopTime = "topicStopTime";
        /**
         * parentName and pupilName have the same names and values as the constants in UserInfo2.
         */
        public static final String parentName = "parentName";
        public static final String pupilName = "pupilName";
        public static final String inviteExamKey = "inviteExamKey";

        /**
         * The invitation fields repeat the topic's own subject, knowledge point, type, analysis,
         * importance and error-count columns under an invite prefix, as distinct columns.
         */
        public static final String inviteExamSubject        = "inviteExamSubject";
        public static final String inviteExamKnowledge      = "inviteExamKnowledge";
        public static final String inviteTopicType          = "inviteTopicType";
        public static final String inviteErrorAnalyse       = "inviteErrorAnalyse";
        public static final String inviteImportance         = "inviteImportance";
        public static final String inviteErrorCount         = "inviteErrorCount";
        public static final String inviteTopicCount         = "inviteTopicCount";
        public static final String currentTime              = "currentTime";
        public static final String isExamed                 = "isExamed";
        public static final String presentCount             = "presentCount";
        public static final String isConfirm                = "isConfirm";
        public static final String inviteTestCount          = "inviteTestCount";
        public static final String inviteTopicCategory     = "inviteTopicCategory";
        public static final String topicTag                 = "topicTag";

        /**
         * The base topic columns; rowId is again the inherited _ID.
         */
        public static final String rowId             = BaseColumns._ID;
        public static final String topicUrl          = "topicUrl";
        public static final String answerUrl         = "answerUrl";
        public static final String textAnswer        = "textAnswer";
        public static final String topicType         = "topicType";
        public static final String knowledgePoint    = "knowledgePoint";
        /**
         * The column value is spelled "faultAnilysis"; queries built from this constant match it,
         * while a hand-typed "faultAnalysis" would not.
         */
        public static final String faultAnalysis     = "faultAnilysis";
        public static final String importance        = "importance";
        public static final String errorNum          = "errorNum";
        public static final String summarize         = "summarize";
        public static final String subjectType       = "subjectType";
        public static final String needUpload        = "needUpload";
        public static final String createTime        = "createTime";
        public static final String lastModify        = "lastModify";
        public static final String topicCategory     = "topicCategory";
        // 题目的通知URI
        public static final Uri topicNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/topic?notify=true");
        /**
         * Non-notify counterpart of topicNotifyUri, using the same path.
         */
        public static final Uri topicUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/topic?notify=false");
        /**
         * Example: topicUriForId(7, true) gives a URI ending in "/topic/7?notify=true".
         */
        public static final Uri topicUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/topic/" + rowId
                    + "?notify=" + notify);
        }
        // 题目答案的通知URI
        public static final Uri answerNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/answer?notify=true");
        /**
         * Answers get only this pair of URIs; unlike topics, nothing here inserts a row id.
         */
        public static final Uri answerUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/answer?notify=false");
        // 考试信息的通知URI
        public static final Uri examInfoNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/examinfo?notify=true");
        /**
         * Exam info pair; "examinfo" here is a content path, kept apart from the preference key of
         * the same text in AppPreferences.
         */
        public static final Uri examInfoUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/examinfo?notify=false");
        // 考试查找的通知URI
        public static final Uri examSearchNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/examsearch?notify=true");
        /**
         * Exam search pair, following the same notify convention.
         */
        public static final Uri examSearchUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/examsearch?notify=false");
    }

    /**
     * School directory columns and URIs; its row-id builder uses the plural path segment
     * "schools".
     */
    public static final class School implements CommonColumns {
        // 列名常量
        public static final String rowId       = BaseColumns._ID;
        public static final String province    = "province";
        public static final String city        = "city";
        public static final String district    = "district";
        public static final String school      = "school";
        public static final String stage       = "stage";
        public static final String region      = "region";
        public static final String postcode    = "postcode";
        public static final String telephone   = "telephone";
        public static final String website     = "website";
        // 列表的通知URI
        public static final Uri schoolsNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/schools?notify=true");
        public static final Uri schoolsUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/schools?notify=false");
        /**
         * Example: schoolUriForId(3, true) gives a URI ending in "/schools/3?notify=true".
         */
        public static final Uri schoolUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/schools/" + rowId
                    + "?notify=" + notify);
        }
    }

    /**
     * Grade lookup columns; unlike most tables, it declares no rowId alias and only one URI.
     */
    public static final class Grade implements CommonColumns {
        // 列名常量
        public static final String idColumn       = "id";
        /**
         * The gradeUri that follows has no notify query parameter at all, so it matches neither
         * the true nor the false form used elsewhere.
         */
        public static final String nameColumn       = "name";
        // 列表的URI
        public static final Uri gradeUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/grade");
    }

    /**
     * Study plan columns covering the plan itself, its course, video, file and attachment, plus
     * the student's feedback and the teacher's comment.
     */
    public static final class StudyPlan implements CommonColumns {
        // 列名常量
        public static final String rowId             = BaseColumns._ID;
        public static final String studyPlanId       = "studyPlanId";
        public static final String studId            = "studId";
        public static final String name              = "name";
        public static final String subjectCode       = "subjectCode";
        public static final String subjectName       = "subjectName";
        public static final String teacherName       = "teacherName";
        public static final String startTime         = "startTime";
        public static final String endTime           = "endTime";
        public static final String studDesc          = "studDesc";
        public static final String createDate        = "createDate";
        public static final String studUploadFlag    = "studUploadFlag";
        public static final String projectId         = "projectId";
        public static final String courseId          = "courseId";
        public static final String courseName        = "courseName";
        public static final String videoId           = "videoId";
        public static final String videoName         = "videoName";
        public static final String videoExt          = "videoExt";
        public static final String thumbnail         = "thumbnail";
        public static final String duration          = "duration";
        public static final String fileName          = "fileName";
        public static final String fileExt           = "fileExt";
        public static final String filePath          = "filePath";
        public static final String fileSize          = "fileSize";
        public static final String attachmentPath    = "attachmentPath";
        public static final String attachmentName    = "attachmentName";
        public static final String uploadTime        = "uploadTime";
        public static final String studFeedBack      = "studFeedBack";
        public static final String studCompetedTime  = "studCompetedTime";
        public static final String teacherComment    = "teacherComment";
        public static final String isLooked          = "isLooked";

        // 学习计划通知URI
        public static final Uri studyPlanNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/studyplan?notify=true");
        /**
         * Uses the same notify pair and row-id builder pattern as the subject URIs, with the path
         * segment "studyplan".
         */
        public static final Uri studyPlanUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/studyplan?notify=false");
        /**
         * Example: studyPlanUriForId(12, false) gives a URI ending in
         * "/studyplan/12?notify=false".
         */
        public static final Uri studyPlanUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/studyplan/" + rowId
                    + "?notify=" + notify);
        }
    }

    /**
     * Columns for the education radio table; its path segment is written in mixed case as
     * "tvSchool".
     */
    public static final class TvSchool implements CommonColumns {
        // 列名常量
        public static final String rowId       = BaseColumns._ID;
        public static final String lecture     = "lecture";
        public static final String grade       = "grade";
        public static final String subjectType = "subjectType";
        public static final String content     = "content";

        // 教育电台通知URI
        public static final Uri tvSchoolNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/tvSchool?notify=true");
        /**
         * Offers only the pair of URIs; nothing here inserts a row id.
         */
        public static final Uri tvSchoolUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/tvSchool?notify=false");
    }

    /**
     * User rows hold parent fields and pupil fields side by side, plus shared login, school and
     * location columns.
     */
    public static final class UserInfo2 implements CommonColumns {
        // 列名常量
        public static final String parentId               = "parentId";
        public static final String parentUsername         = "parentUsername";
        public static final String parentPhoneNumber      = "parentPhoneNumber";
        public static final String parentName             = "parentName";
        public static final String parentPassword         = "parentPassword";
        public static final String parentHeaderPic        = "parentHeaderPic";
        public static final String parentNickName         = "parentNickName";
        public static final String parentRegisterTime     = "parentRegisterTime";
        /**
         * Holds the same value "userType" as the inherited userTypeColumn, so both names refer to
         * one column.
         */
        public static final String userType               = "userType";
        public static final String userBelongs            = "userBelongs";
        public static final String loginStatus            = "loginStatus";
        public static final String jjwUserId              = "jjwUserId";

        public static final String classCode            = "classCode";
        public static final String pupilId              = "pupilId";
        public static final String pupilUsername        = "pupilUsername";
        public static final String pupilPhoneNumber     = "pupilPhoneNumber";
        public static final String pupilName            = "pupilName";
        public static final String pupilPassword        = "pupilPassword";
        public static final String pupilHeaderPic       = "pupilHeaderPic";
        public static final String region               = "region";
        public static final String school               = "school";
        public static final String grade                = "grade";
        public static final String pupilClass           = "pupilClass";
        public static final String pupilRegisterTime    = "pupilRegisterTime";
        public static final String pupilNickName        = "pupilNickName";
        public static final String signature            = "signature";
        public static final String gender               = "gender";
        /**
         * qrCode maps to the snake_case column "qr_code", the only column in this class that is
         * not camel case.
         */
        public static final String qrCode               = "qr_code";
        public static final String infoComplete         = "infoComplete";
        public static final String channelId            = "channelId";
        public static final String province            = "province";
        public static final String city                = "city";
        public static final String district            = "district";

        // 用户列表的通知URI
        public static final Uri userNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/user?notify=true");
        public static final Uri userUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/user?notify=false");
        /**
         * The path segment is the singular "user", while the school builder uses the plural
         * "schools".
         */
        public static final Uri userUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/user/" + rowId
                    + "?notify=" + notify);
        }
    }

    /**
     * Columns for class records; idColumn ("id") is declared alongside the inherited _ID.
     */
    public static final class ClassInfo2 implements CommonColumns {
        // 列名常量
        public static final String idColumn           = "id";
        public static final String classCode          = "classCode";
        public static final String className          = "className";
        public static final String gradeName          = "gradeName";
        /**
         * The column value is spelled "teahcers", so use the constant rather than typing the name.
         */
        public static final String teachers           = "teahcers";
        public static final String students           = "students";
        public static final String classSubjectType   = "classSubjectType";
        public static final String subjectCode        = "subjectCode";
        public static final String classProvince      = "classProvince";
        public static final String classCity          = "classCity";
        public static final String classDistrict      = "classDistrict";
        public static final String classType          = "classType";

        // 班级列表的通知URI
        public static final Uri classNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/class?notify=true");
        public static final Uri classUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/class?notify=false");
        /**
         * Follows the same row-id pattern, with the path segment "class".
         */
        public static final Uri classUriForId(long rowId, boolean notify) {
            return Uri.parse("content://com.pridevio.zhenglaoshijiaoyu.settings/class/" + rowId
                    + "?notify=" + notify);
        }
    }

    public static final class TagInfo2 implements CommonColumns {
        // 列名常量
        public static final String idColumn        = "id";
        public static final String tagId           = "tagId";
        public static final String tagTypeId       = "tagTypeId";
        public static final String typeName        = "typeName";
        public static final String alias           = "alias";
        public static final String userName        = "userName";
        /**
         * Maps to "id_typeName", which mixes an underscore into camel case.
         */
        public static final String idTypeName      = "id_typeName";
        public static final String category        = "category";
        public static final String categoryUsername= "categoryUsername";
        public static final String subjectType     = "subjectType";
        /**
         * Holds the same string as Topic.topicTag.
         */
        public static final String topicTag        = "topicTag";
        // 列表的通知URI
        public static final Uri tagInfoNotifyUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/taginfo?notify=true");
        /**
         * Offers only the pair of URIs; nothing here inserts a row id.
         */
        public static final Uri tagInfoUri = Uri
                .parse("content://com.pridevio.zhenglaoshijiaoyu.settings/taginfo?notify=false");
    }
}
