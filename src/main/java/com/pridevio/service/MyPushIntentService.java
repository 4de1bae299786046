/*
 * Receives push messages in a background service, decodes each JSON body into a message object and
 * dispatches on its pushType and msgType extras. Notification pushes show a system notification
 * whose target screen is chosen by msgType, and two of those types also change the local store
 * through the shared TopicDataManager. A study-plan push is flattened into one StudyPlanInfo, with
 * list entries joined by commas and date strings turned into millisecond strings before insertion.
 * A teacher-comment push is parked in pending fields until the asynchronous plan query answers,
 * then written onto the first plan returned. Toast pushes go through a Handler instead of being
 * shown inline.
 */
package com.pridevio.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.MicroCourseListActivity;
import com.pridevio.activity.StudyPlanListActivity;
import com.pridevio.common.StudyPlanCallback;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.UserInfo;
import com.pridevio.data.TopicDataManager;
import com.pridevio.request.AuthSession;
import com.pridevio.utils.NoticeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

	/**
	 * Fetched from the application object during construction, so the application instance must
	 * exist before this service is built.
	 */
	private TopicDataManager storage;
	/**
	 * Used only by convertDatesToMillis; parses text of the form year-month-day hour:minute:second
	 * in the device's default time zone.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Null until the first message arrives, then loaded once and kept for the lifetime of this
	 * service instance.
	 */
	private UserInfo user;

	/**
	 * Codes read by messageHandler to choose relogin, notice or toast.
	 */
	public static final int MSG_SYNC = 0;
	public static final int MSG_NOTICE = 1;
	public static final int MSG_TOAST = 2;

	/**
	 * Matched against the msgType extra of notification pushes; any other value shows nothing.
	 */
	public static final String LEARN_MENU_TYPE = "learnMenu";
	public static final String TEACHER_COMMENT_TYPE = "teacherCommentForStudyPlan";
	public static final String STUDY_PLAN_TYPE = "study_plan";
	public static final String COURSE_TYPE = "course";

	/**
	 * Written by sendTeacherComment and read later by planCallback when the query answers, so the
	 * callback sees whatever the latest comment push stored.
	 */
	private String pendingComment;
	private String pendingCommentTime;
	private StudyPlanInfo pendingStudyPlan;
	
	public MyPushIntentService() {
		super();
		// Default SimpleDateFormat constructor, so the pattern is read with the default locale.
		storage = ClientApplication.getInstance().getTopicDataManager();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		user = null;
	}

	/**
	 * Runs once per incoming push; every failure inside is caught and logged, so a bad message is
	 * dropped without affecting later ones.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			// Loaded lazily here rather than in the constructor; a null result is simply retried
			// on the next message.
			if (user == null) {
				user = storage.getUserInfo(this);
			}
			// A malformed body makes the JSONObject constructor throw, and the catch below drops
			// the message before anything is shown.
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			UTrack.getInstance(context).trackMsgDisplay(msg);
			Map<String, String> extraInfo = msg.extra;
			// The id needs at least six trailing digits: an id ending in 000123 gives 123, while a
			// shorter id or a non-numeric tail throws and the whole message is dropped.
			String msgId = msg.msg_id;
			// the last six digits of the message id serve as the notification id
			int notificationId = Integer.valueOf(msgId.substring(msgId.length() - 6,
					msgId.length()));
			Log.d("info", "msgId = " + notificationId);
			// Missing extras come back null; the constant-first equals calls below let a null
			// simply match no branch.
			String pushType = extraInfo.get("pushType");
			String msgType = extraInfo.get("msgType");
			String jsonObj = extraInfo.get("jsonObj");
			if ("notification".equals(pushType)) {
				if (LEARN_MENU_TYPE.equals(msgType)) {
					// A learnMenu push with an empty payload shows no notification and stores
					// nothing.
					if (!TextUtils.isEmpty(jsonObj)) {
						JSONObject jo = new JSONObject(jsonObj);
						// parseStudyPlan catches its own errors, so the notification still
						// follows; but a payload without "name" throws at getString and no
						// notification appears.
						parseStudyPlan(jo);
						NoticeUtils.showNotification(context, notificationId,
								jo.getString("name"), msgType, MainActivity.class);
					}
				} else if (TEACHER_COMMENT_TYPE.equals(msgType)) { 
					// The plan query answers asynchronously, so this notification is shown before,
					// and regardless of whether, the comment is saved.
					sendTeacherComment(new JSONObject(jsonObj));
					NoticeUtils.showNotification(context, notificationId, "", msgType, MainActivity.class);
				} else if (COURSE_TYPE.equals(msgType)) {
					// For course and study_plan pushes the raw payload string itself becomes the
					// notification text.
					NoticeUtils.showNotification(context, notificationId, jsonObj, msgType, MicroCourseListActivity.class);
				} else if (STUDY_PLAN_TYPE.equals(msgType)) {
					NoticeUtils.showNotification(context, notificationId, jsonObj, msgType, StudyPlanListActivity.class);
				} 
			} else if ("dialog".equals(pushType)) {
			} else if ("toast".equals(pushType)) {
				// Message.obtain reuses pooled instances; the custom text travels in obj and is
				// cast back to String by the handler.
				Message toastMessage = Message.obtain();
				toastMessage.obj = msg.custom;
				toastMessage.what = MSG_TOAST;
				messageHandler.sendMessage(toastMessage);
			}
			// Reached only when nothing above threw, so a dropped message records a display but no
			// click.
			UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("info", "-----------pushService");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Created when the service object is constructed, so handleMessage runs on the looper of that
	 * thread, not on the thread that called onMessage.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SYNC:
				// Asks the shared session to log in again, with this service as the context.
				AuthSession.getInstance().relogin(MyPushIntentService.this);
				break;
			case MSG_NOTICE:
				String notice = (String) msg.obj;
				NoticeUtils.showNotice(MyPushIntentService.this, notice);
				break;
			case MSG_TOAST:
				String text = (String) msg.obj;
				NoticeUtils.showToast(MyPushIntentService.this, text);
				break;
			}

		}
	};
	
	/**
	 * Needs study_plan_id, comment and a comment_time object holding time; a missing key throws
	 * and the query is skipped, but pendingComment may already hold the new text when comment_time
	 * is the missing one.
	 */
	private void sendTeacherComment(JSONObject comment) {
		try {
			String studyPlanId = comment.getString("study_plan_id");
			pendingComment = comment.getString("comment");
			JSONObject commentTime = comment.getJSONObject("comment_time");
			pendingCommentTime = commentTime.getString("time");
			
			Log.d("info", "-0-------comment = " + pendingComment + "----commentTime = " + pendingCommentTime);
			
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("studyPlanId", studyPlanId);

			// The student id is sent only when a user was loaded and has a non-empty id; otherwise
			// the query filters by plan id alone.
			if (user != null && !TextUtils.isEmpty(user.jjwUserId)) {
				parameters.put("studId", user.jjwUserId);
			}
			// Results arrive in planCallback, which reads the pending fields set above.
			storage.queryStudyPlans(this, parameters, planCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives the plan query result and merges the pending comment into it.
	 */
	private StudyPlanCallback planCallback = new StudyPlanCallback() {

		@Override
		public void onStudyPlansLoaded(List<StudyPlanInfo> objList) {

				// An empty or null result leaves no plan, so the access below throws and is caught,
				// and nothing is written.
				pendingStudyPlan = objList != null && objList.size() > 0 ? objList.get(0) : null;
				try {
					// Overwrites the stored comment and completion time with the pushed comment
					// text and comment time.
					pendingStudyPlan.teacherComment = pendingComment;
					pendingStudyPlan.studCompetedTime = pendingCommentTime;
					Log.d("info", "-1----------comment = " + pendingComment + "----commentTime = " + pendingCommentTime);
					// The updated plan is written back through the same shared storage used for
					// the query.
					storage.updateStudyPlan(MyPushIntentService.this, pendingStudyPlan, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		@Override
		public void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> objList) {
		}
	};
	
	/**
	 * Builds one StudyPlanInfo from a learnMenu payload and inserts it; each scalar key missing or
	 * JSON null becomes an empty string, and nested arrays become comma-joined strings.
	 */
	private void parseStudyPlan(JSONObject jsonObj) {
		StudyPlanInfo studyPlanInfo = new StudyPlanInfo();
		// A null payload builds nothing and inserts nothing.
		if (jsonObj != null) {
			try {
				// isNull is true both for an absent key and for an explicit JSON null, so either
				// case yields an empty string.
				studyPlanInfo.studPlanId = jsonObj.isNull("studPlanId") ? ""
						: jsonObj.getString("studPlanId");

				// The student id comes from the loaded user, not from the payload; with no user it
				// stays at its default.
				if (user != null && !TextUtils.isEmpty(user.jjwUserId)) {
					studyPlanInfo.studId = user.jjwUserId;
				}

				studyPlanInfo.name = jsonObj.isNull("name") ? ""
						: jsonObj.getString("name");
				studyPlanInfo.subjectCode = jsonObj
						.isNull("subjectCode") ? "" : jsonObj
						.getString("subjectCode");
				studyPlanInfo.subjectName = jsonObj
						.isNull("subjectName") ? "" : jsonObj
						.getString("subjectName");
				studyPlanInfo.teacherName = jsonObj
						.isNull("teacherName") ? "" : jsonObj
						.getString("teacherName");
				studyPlanInfo.startTime = jsonObj.isNull("startTime") ? ""
						: jsonObj.getString("startTime");
				studyPlanInfo.endTime = jsonObj.isNull("endTime") ? ""
						: jsonObj.getString("endTime");
				studyPlanInfo.studyDesc = jsonObj.isNull("studDesc") ? ""
						: jsonObj.getString("studDesc");
				studyPlanInfo.stuUploadFlag = jsonObj
						.isNull("studUploadFlag") ? "" : jsonObj
						.getString("studUploadFlag");
				studyPlanInfo.projectId = jsonObj.isNull("projectId") ? ""
						: jsonObj.getString("projectId");
				// Every plan built here is stored with isLooked set to "0".
				studyPlanInfo.isLooked = "0";

				Log.d("info", "------------mStudyPlanInfo.studId = " + studyPlanInfo.studId);
				// Each course adds one entry to each of seven parallel fields, so entry n of
				// courseId, videoId and the rest belong to the same course.
				if (!jsonObj.isNull("courses")) {
					JSONArray courses = jsonObj.getJSONArray("courses");
					if (courses != null) {
						for (int j = 0; j < courses.length(); j++) {
							JSONObject course = courses.getJSONObject(j);
							if (course != null) {
								// An empty field takes the value as is and a filled one appends a
								// comma and the value: courseIds "a" then "b" give "a,b". An empty
								// first value leaves the field empty, so the next value starts the
								// list without a leading comma.
								if (TextUtils.isEmpty(studyPlanInfo.courseId)) {
									studyPlanInfo.courseId = course
											.isNull("courseId") ? "" : course
											.getString("courseId");
								} else {
									studyPlanInfo.courseId = studyPlanInfo.courseId
											+ ","
											+ (course.isNull("courseId") ? "": course.getString("courseId"));
								}

								if (TextUtils.isEmpty(studyPlanInfo.courseName)) {
									studyPlanInfo.courseName = course
											.isNull("courseName") ? "" : course
											.getString("courseName");
								} else {
									studyPlanInfo.courseName = studyPlanInfo.courseName
											+ ","
											+ (course.isNull("courseName") ? "": course.getString("courseName"));
								}

								if (TextUtils
										.isEmpty(studyPlanInfo.videoId)) {
									studyPlanInfo.videoId = course
											.isNull("videoId") ? "" : course
											.getString("videoId");
								} else {
									studyPlanInfo.videoId = studyPlanInfo.videoId
											+ ","
											+ (course.isNull("videoId") ? ""
													: course
															.getString("videoId"));
								}

								if (TextUtils
										.isEmpty(studyPlanInfo.videoName)) {
									studyPlanInfo.videoName = course
											.isNull("videoName") ? "" : course
											.getString("videoName");
								} else {
									studyPlanInfo.videoName = studyPlanInfo.videoName
											+ ","
											+ (course.isNull("videoName") ? ""
													: course
															.getString("videoName"));
								}

								if (TextUtils
										.isEmpty(studyPlanInfo.videoExt)) {
									studyPlanInfo.videoExt = course
											.isNull("videoExt") ? "" : course
											.getString("videoExt");
								} else {
									studyPlanInfo.videoExt = studyPlanInfo.videoExt
											+ ","
											+ (course.isNull("videoExt") ? ""
													: course
															.getString("videoExt"));
								}

								if (TextUtils
										.isEmpty(studyPlanInfo.thumbnail)) {
									studyPlanInfo.thumbnail = course
											.isNull("thumbnail") ? "" : course
											.getString("thumbnail");
								} else {
									studyPlanInfo.thumbnail = studyPlanInfo.thumbnail
											+ ","
											+ (course.isNull("thumbnail") ? ""
													: course
															.getString("thumbnail"));
								}

								if (TextUtils
										.isEmpty(studyPlanInfo.duration)) {
									studyPlanInfo.duration = course
											.isNull("duration") ? "" : course
											.getString("duration");
								} else {
									studyPlanInfo.duration = studyPlanInfo.duration
											+ ","
											+ (course.isNull("duration") ? ""
													: course
															.getString("duration"));
								}
							}
						}
					}
				}

				// Attachments follow the same comma-joining rule across four parallel fields.
				if (!jsonObj.isNull("attachments")) {
					JSONArray attachments = jsonObj
							.getJSONArray("attachments");
					if (attachments != null) {
						for (int j = 0; j < attachments.length(); j++) {
							JSONObject attachment = attachments.getJSONObject(j);
							if (attachment != null) {
								if (TextUtils.isEmpty(studyPlanInfo.fileNameName)) {
									studyPlanInfo.fileNameName = attachment
											.isNull("fileName") ? ""
											: attachment
													.getString("fileName");
								} else {
									studyPlanInfo.fileNameName = studyPlanInfo.fileNameName
											+ ","
											+ (attachment
													.isNull("fileName") ? ""
													: attachment
															.getString("fileName"));
								}

								if (TextUtils.isEmpty(studyPlanInfo.fileSize)) {
									studyPlanInfo.fileSize = attachment
											.isNull("fileSize") ? ""
											: attachment
													.getString("fileSize");
								} else {
									studyPlanInfo.fileSize = studyPlanInfo.fileSize
											+ ","
											+ (attachment
													.isNull("fileSize") ? ""
													: attachment
															.getString("fileSize"));
								}

								if (TextUtils.isEmpty(studyPlanInfo.fileExt)) {
									studyPlanInfo.fileExt = attachment
											.isNull("fileExt") ? ""
											: attachment
													.getString("fileExt");
								} else {
									studyPlanInfo.fileExt = studyPlanInfo.fileExt
											+ ","
											+ (attachment
													.isNull("fileExt") ? ""
													: attachment
															.getString("fileExt"));
								}

								if (TextUtils.isEmpty(studyPlanInfo.filePath)) {
									studyPlanInfo.filePath = attachment
											.isNull("filePath") ? ""
											: attachment
													.getString("filePath");
								} else {
									studyPlanInfo.filePath = studyPlanInfo.filePath
											+ ","
											+ (attachment
													.isNull("filePath") ? ""
													: attachment
															.getString("filePath"));
								}
							}
						}
					}
				}
				studyPlanInfo.createDate = jsonObj
						.isNull("createDate") ? "" : jsonObj
						.getString("createDate");

				// Student attachments are joined the same way; uploadTime stays a comma list that
				// convertDatesToMillis later converts entry by entry.
				if (!jsonObj.isNull("studentAttachments")) {
					JSONArray studentAttachments = jsonObj
							.getJSONArray("studentAttachments");
					if (studentAttachments != null) {
						for (int j = 0; j < studentAttachments.length(); j++) {
							JSONObject studentAttachment = studentAttachments
									.getJSONObject(j);
							if (studentAttachment != null) {

								if (TextUtils
										.isEmpty(studyPlanInfo.attachmentPath)) {
									studyPlanInfo.attachmentPath = studentAttachment
											.isNull("attachmentPath") ? ""
											: studentAttachment
													.getString("attachmentPath");
								} else {
									studyPlanInfo.attachmentPath = studyPlanInfo.attachmentPath
											+ ","
											+ (studentAttachment
													.isNull("attachmentPath") ? ""
													: studentAttachment
															.getString("attachmentPath"));
								}

								if (TextUtils
										.isEmpty(studyPlanInfo.attachmentName)) {
									studyPlanInfo.attachmentName = studentAttachment
											.isNull("attachmentName") ? ""
											: studentAttachment
													.getString("attachmentName");
								} else {
									studyPlanInfo.attachmentName = studyPlanInfo.attachmentName
											+ ","
											+ (studentAttachment
													.isNull("attachmentName") ? ""
													: studentAttachment
															.getString("attachmentName"));
								}

								if (TextUtils
										.isEmpty(studyPlanInfo.uploadTime)) {
									studyPlanInfo.uploadTime = studentAttachment
											.isNull("uploadTime") ? ""
											: studentAttachment
													.getString("uploadTime");
								} else {
									studyPlanInfo.uploadTime = studyPlanInfo.uploadTime
											+ ","
											+ (studentAttachment
													.isNull("uploadTime") ? ""
													: studentAttachment
															.getString("uploadTime"));
								}
							}
						}
					}
				}

				// Feedback, completion time and comment are read last and may be empty strings for
				// a fresh plan.
				studyPlanInfo.studFeedBack = jsonObj
						.isNull("studFeedBack") ? "" : jsonObj
						.getString("studFeedBack");

				studyPlanInfo.studCompetedTime = jsonObj
						.isNull("studCompetedTime") ? "" : jsonObj
						.getString("studCompetedTime");

				studyPlanInfo.teacherComment = jsonObj
						.isNull("teacherComment") ? "" : jsonObj
						.getString("teacherComment");

				// Dates are converted before insertion, so stored time fields hold millisecond
				// strings; any JSON error earlier in this method skips the insert entirely.
				convertDatesToMillis(studyPlanInfo);
				storage.insertStudyPlan(this, studyPlanInfo, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces each date string containing "-" with its epoch milliseconds as decimal text; values
	 * without "-" are taken as already converted and left unchanged.
	 */
	private void convertDatesToMillis(StudyPlanInfo info) {
		if (info != null) {
			try {
				// The "-" test keeps an already numeric value from being parsed a second time.
				if (!TextUtils.isEmpty(info.startTime)
						&& info.startTime.contains("-")) {
					info.startTime = ""
							+ dateFormat.parse(info.startTime).getTime();
				}
				if (!TextUtils.isEmpty(info.endTime)
						&& info.endTime.contains("-")) {
					info.endTime = ""
							+ dateFormat.parse(info.endTime).getTime();
				}
				if (!TextUtils.isEmpty(info.createDate)
						&& info.createDate.contains("-")) {
					info.createDate = ""
							+ dateFormat.parse(info.createDate).getTime();
				}
				// A comma-joined uploadTime is converted time by time, so it keeps one entry per
				// attachment.
				if (!TextUtils.isEmpty(info.uploadTime)
						&& info.uploadTime.contains("-")) {
					// The limit of -1 keeps trailing empty entries, so "a,,b" splits into three
					// and rejoins to three, preserving positions.
					String[] times = info.uploadTime.split(",", -1);
					for (int i = 0; i < times.length; i++) {
						if (times[i].contains("-")) {
							times[i] = "" + dateFormat.parse(times[i]).getTime();
						}
					}
					info.uploadTime = TextUtils.join(",", times);
				}
				if (!TextUtils.isEmpty(info.studCompetedTime)
						&& info.studCompetedTime.contains("-")) {
					info.studCompetedTime = ""
							+ dateFormat.parse(info.studCompetedTime)
									.getTime();
				}
			} catch (ParseException e) {
				// The first unparsable value ends the conversion: earlier fields keep their
				// millisecond text, later ones keep the original text, and the caller still
				// inserts the plan.
				e.printStackTrace();
			}
		}
	}

}
