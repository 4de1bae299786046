/*
 * Wraps one SharedPreferences file, named after the package plus "_preferences", as a process-wide
 * singleton. It holds app flags, counters, the picked identity, grade and subjects, IM credentials
 * and the status-bar notification setup. getInstance returns null until initialize has run, and
 * later initialize calls keep the first instance. Every setter opens its own editor and commits
 * synchronously, so each write blocks the calling thread until it is stored. Subject lists are
 * kept as comma-separated "type/name" text and parsed back into SubjectInfo objects, while the
 * notification config makes a round trip through a JSON string whose keys must match between
 * saveStatusBarConfig and loadStatusBarConfig.
 */
package com.pridevio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Preferences
 */
public class AppPreferences {

    /**
     * Shared by every accessor and assigned once, in the constructor.
     */
    private SharedPreferences preferences;
    /**
     * Null until initialize runs.
     */
    private static AppPreferences instance;

    /**
     * Only the first call creates the instance; later calls are ignored, even when they pass a
     * different Context.
     */
    public static void initialize(Context appContext) {
        if (instance == null) {
            instance = new AppPreferences(appContext);
        }
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Public, so callers can build extra instances; all of them read and write the same file
     * because its name depends only on the package name. MODE_MULTI_PROCESS asks the platform to
     * reload the file when another process has changed it.
     */
    public AppPreferences(Context appContext) {
        preferences = appContext.getSharedPreferences(
                appContext.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * Clear Preferences
     */
    public void clearAll() {
        // Removes every key, including the IM credentials and the notification config; afterwards
        // each getter returns its default, so isFirstLogin is true again and getStatusBarConfig
        // returns null.
        preferences.edit().clear().commit();
    }

    /**
     * 是否显示操作提示
     */
    public boolean isSubjectDetailTips() {
        return preferences.getBoolean("subject_detail_tips", true);
    }

    /**
     * 设置是否显示操作提示
     *
     * @param value
     */
    public void setSubjectDetailTips(boolean value) {
        preferences.edit().putBoolean("subject_detail_tips", value).commit();
    }

    /**
     * 是不是第一次登陆
     *
     * @param value
     */
    public void setFirstLogin(boolean value) {
        preferences.edit().putBoolean("is_first_login", value).commit();
    }

    /**
     * 是不是第一次登陆
     */
    public boolean isFirstLogin() {
        return preferences.getBoolean("is_first_login", true);
    }

    /**
     * 选择的身份标识
     */
    public String getIdentifyPicked() {
        // Returns an empty string, not null, when the value was never set.
        return preferences.getString("identify_picked", "");
    }

    public void setIdentifyPicked(String identify) {
        preferences.edit().putString("identify_picked", identify).commit();
    }

    /**
     * 选择的年级
     */
    public String getGradePicked() {
        return preferences.getString("grade_picked", "");
    }

    public void setGradePicked(String grade) {
        preferences.edit().putString("grade_picked", grade).commit();
    }

    /**
     * 选择的科目
     */
    public void setSubjectInfos(String infos) {
        preferences.edit().putString("subject_infos", infos).commit();
    }

    /***
     * 前面为科目number,如：1/chinese
     * 返回选择的科目
     */
    public List<SubjectInfo> getSubjectInfos() {
        // The returned list is never null; it is empty when nothing is stored.
        List<SubjectInfo> subjectInfos = new ArrayList<>();
        String infos = preferences.getString("subject_infos", "");
        if (!TextUtils.isEmpty(infos)) {
            // Example: "1/chinese,3/english" splits into two entries with types "1" and "3" and
            // names "chinese" and "english". String.split drops trailing empty pieces, so a
            // trailing comma adds no entry.
            if (infos.contains(",")) {
                String[] eachInfo = infos.split(",");
                for (String e : eachInfo) {
                    SubjectInfo info = new SubjectInfo();
                    String[] vals = e.split("/");
                    // A piece without a slash, such as the empty middle piece of "1/a,,2/b",
                    // splits into one element and is skipped; any text after a second slash is
                    // ignored.
                    if(vals!=null&&vals.length>=2){
                        info.subjectType = vals[0];
                        info.subjectName = vals[1];
                        subjectInfos.add(info);
                    }
                }
            } else {
                // A single stored entry with no comma, such as "2/math", takes this branch.
                SubjectInfo info = new SubjectInfo();
                String[] vals = infos.split("/");
                info.subjectType = vals[0];
                info.subjectName = vals[1];
                subjectInfos.add(info);
            }
        }
        return subjectInfos;
    }

    /**
     * 缓存上次选择的科目
     */
    public void setTempSubjectInfos(String infos) {
        preferences.edit().putString("temp_subject_infos", infos).commit();
    }

    /**
     * 获取上次选择的科目
     */
    public List<SubjectInfo> getTempSubjectInfos() {
        // Unlike getSubjectInfos, this returns null when nothing is cached, so callers must check
        // for null before iterating.
        List<SubjectInfo> subjectInfos = new ArrayList<>();
        String infos = preferences.getString("temp_subject_infos", "");
        if (!TextUtils.isEmpty(infos)) {
            if (infos.contains(",")) {
                String[] eachInfo = infos.split(",");
                for (String e : eachInfo) {
                    SubjectInfo info = new SubjectInfo();
                    String[] vals = e.split("/");
                    info.subjectType = vals[0];
                    info.subjectName = vals[1];
                    subjectInfos.add(info);
                }
            } else {
                SubjectInfo info = new SubjectInfo();
                String[] vals = infos.split("/");
                info.subjectType = vals[0];
                info.subjectName = vals[1];
                subjectInfos.add(info);
            }
        } else {
            subjectInfos = null;
        }
        return subjectInfos;
    }

    /**
     * 未读自检答疑数量
     */
    public void setSelfExamCount(int count) {
        preferences.edit().putInt("self_exam_count", count).commit();
    }

    public int getSelfExamCount() {
        return preferences.getInt("self_exam_count", 0);
    }

    /**
     * 未读  答疑数量
     */
    public void setInviteExamCount(int count) {
        preferences.edit().putInt("invite_exam_count", count).commit();
    }

    public int getInviteExamCount() {
        return preferences.getInt("invite_exam_count", 0);
    }

    /**
     * 未读试卷数量
     */
    public void setShouldExamCount(int count) {
        preferences.edit().putInt("should_exam_count", count).commit();
    }

    public int getShouldExamCount() {
        return preferences.getInt("should_exam_count", 0);
    }

    /**
     * 考试信息
     */
    public void setExamInfo(String info) {
        preferences.edit().putString("examinfo", info).commit();
    }

    public String getExamInfo() {
        return preferences.getString("examinfo", "123");
    }

    /**
     * 名师回复未读题目数量
     * @param count
     */
    public void setMasterTopicCount(int count) {
        preferences.edit().putInt("mastertopiccount", count).commit();
    }

    public int getMasterTopicCount() {
        return preferences.getInt("mastertopiccount", 4);
    }

    /**
     * 按键名存取字符串
     */
    public void setString(String name,String value) {
        preferences.edit().putString(name, value).commit();
    }

    public String getString(String name) {
        // Returns null when the key is absent, unlike the fixed-key getters, which supply their
        // own defaults.
        return preferences.getString(name, null);
    }

    /**
     * 按键名存取字符串
     */
    public void setStringAlias(String name,String value) {
        // Writes into the same key space as setString, so getString and getStringAlias return the
        // same value for a given name.
        preferences.edit().putString(name, value).commit();
    }

    public String getStringAlias(String name) {
        return preferences.getString(name, null);
    }

    /**
     * 进入app是否第一次显示题目详情弹框提示
     *
     * @param value
     */
    public void setFirstShowCthDialog(boolean value) {
        preferences.edit().putBoolean("is_first_show_cth_dialy_dialog", value).commit();
    }

    /**
     * 进入app是否第一次显示题目详情弹框提示
     */
    public boolean isFirstShowCthDialog() {
        return preferences.getBoolean("is_first_show_cth_dialy_dialog", true);
    }

    /**
     * 是否是教育电台用户
     */
    public void setTvSchoolUser(boolean value) {
        preferences.edit().putBoolean("is_tv_school_user", value).commit();
    }

    public boolean isTvSchoolUser() {
        return preferences.getBoolean("is_tv_school_user", true);
    }

    /**
     * 上次显示的tab 的页面pos
     *
     * @param value
     */
    public void setLastTabPosition(int value) {
        preferences.edit().putInt("last_tab_position", value).commit();
    }

    /**
     * 提示修改教育电台年级
     *
     * @param value
     */
    public void setTipUpdateGrade(boolean value) {
        preferences.edit().putBoolean("tip_is_update_grade", value).commit();
    }

    public boolean isTipUpdateGrade() {
        return preferences.getBoolean("tip_is_update_grade", false);
    }

    public int getLastTabPosition() {
        return preferences.getInt("last_tab_position", 0);
    }

    /**
     * 显示分析报告引导提示
     */
    public boolean isShowAnalyseReportTip() {
        return preferences.getBoolean("isShowAnalyseReportTip", false);
    }

    public void setShowAnalyseReportTip(boolean value) {
        preferences.edit().putBoolean("isShowAnalyseReportTip", value).commit();
    }

    /**
     * 显示创建题目引导提示
     */
    public boolean isShowCreateTopicTip() {
        return preferences.getBoolean("isShowCreateTopicTip", false);
    }

    public void setShowCreateTopicTip(boolean value) {
        preferences.edit().putBoolean("isShowCreateTopicTip", value).commit();
    }

    /**
     * IM token 和 account（NIM）
     */
    public void setImToken(String value) {
        preferences.edit().putString("imToken", value).commit();
    }

    public String getImToken() {
        return preferences.getString("imToken", null);
    }

    public void setImAccount(String value) {
        preferences.edit().putString("imAccount", value).commit();
    }

    public String getImAccount() {
        return preferences.getString("imAccount", null);
    }

    /**
     * 声音外放和耳机模式
     * @param value
     */
    public void setEarphoneMode(boolean value) {
        preferences.edit().putBoolean("KEY_EARPHONE_MODE", value).commit();
    }

    public boolean isEarphoneMode() {
        return preferences.getBoolean("KEY_EARPHONE_MODE", true);
    }

    /**
     * 上次点击了即刻体验
     */
    public void setImmediateExperience(boolean value) {
        preferences.edit().putBoolean("immediate_Experience", value).commit();
    }

    public boolean isImmediateExperience() {
        return preferences.getBoolean("immediate_Experience", true);
    }

    /**
     * 开关通知栏消息提醒
     *
     * @param open 开或关
     */
    public void setSbNotifyToggle(boolean open) {
        // Goes through the private putBoolean helper, which has the same edit-and-commit effect as
        // the inline calls in the other setters.
        putBoolean("sb_notify_toggle", open);
    }

    /**
     * 开关通知栏消息提醒
     *
     */
    public boolean isSbNotifyToggle() {
        return getBoolean("sb_notify_toggle", true);
    }

    /**
     * 通知栏 配置
     *
     * @param config
     */
    public void setStatusBarConfig(StatusBarNotificationConfig config) {
        saveStatusBarConfig("KEY_STATUS_BAR_NOTIFICATION_CONFIG", config);
    }

    /**
     * Private helpers used only by the notification toggle accessors.
     */
    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 能够显示的创建第一个图片编辑的动图
     */
    public void setShowCreateFirstImageGifTip(boolean value) {
        preferences.edit().putBoolean("key_is_show_create_first_image_gif_tip", value).commit();
    }

    public boolean isShowCreateFirstImageGifTip() {
        return preferences.getBoolean("key_is_show_create_first_image_gif_tip", true);
    }

    /**
     * 获取 通知栏 配置
     */
    public StatusBarNotificationConfig getStatusBarConfig() {
        // Returns null when no config has been saved or after clearAll has run.
        return loadStatusBarConfig("KEY_STATUS_BAR_NOTIFICATION_CONFIG");
    }

    private StatusBarNotificationConfig loadStatusBarConfig(String key) {
        // Created before the try so that a malformed JSON string still returns this instance with
        // its constructor defaults: new JSONObject throws before any field is assigned.
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        String jsonString = preferences.getString(key, "");
        try {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            JSONObject jsonConfig = new JSONObject(jsonString);
            // The opt calls do not throw; each key missing from the stored JSON falls back to the
            // given default, so for example vibrate becomes true and ledARGB becomes -1.
            config.downTimeBegin = jsonConfig.optString("downTimeBegin", null);
            config.downTimeEnd = jsonConfig.optString("downTimeEnd", null);
            config.downTimeToggle = jsonConfig.optBoolean("downTimeToggle", false);
            config.ring = jsonConfig.optBoolean("ring", false);
            config.vibrate = jsonConfig.optBoolean("vibrate", true);
            config.notificationSmallIconId = jsonConfig.optInt("notificationSmallIconId", 0);
            config.notificationSound = jsonConfig.optString("notificationSound", null);
            config.hideContent = jsonConfig.optBoolean("hideContent", false);
            // The LED keys are lowercase ("ledargb", "ledonms", "ledoffms") and must stay
            // identical to those written in saveStatusBarConfig, or those values are lost on
            // reload.
            config.ledARGB = jsonConfig.optInt("ledargb", -1);
            config.ledOnMs = jsonConfig.optInt("ledonms", -1);
            config.ledOffMs = jsonConfig.optInt("ledoffms", -1);
            config.titleOnlyShowAppName = jsonConfig.optBoolean("titleOnlyShowAppName", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    private void saveStatusBarConfig(String key, StatusBarNotificationConfig config) {
        SharedPreferences.Editor editor = preferences.edit();
        // Built outside the try so that whatever was put before a failure is still stored below.
        JSONObject jsonConfig = new JSONObject();

        try {
            // The org.json put method removes the key when given a null value, so a null
            // downTimeBegin or notificationSound is left out and loads back as null through
            // optString. A null config throws on this first access; the exception is printed and
            // "{}" is stored, which loads back as all defaults.
            jsonConfig.put("downTimeBegin", config.downTimeBegin);
            jsonConfig.put("downTimeEnd", config.downTimeEnd);
            jsonConfig.put("downTimeToggle", config.downTimeToggle);
            jsonConfig.put("ring", config.ring);
            jsonConfig.put("vibrate", config.vibrate);
            jsonConfig.put("notificationSmallIconId", config.notificationSmallIconId);
            jsonConfig.put("notificationSound", config.notificationSound);
            jsonConfig.put("hideContent", config.hideContent);
            jsonConfig.put("ledargb", config.ledARGB);
            jsonConfig.put("ledonms", config.ledOnMs);
            jsonConfig.put("ledoffms", config.ledOffMs);
            jsonConfig.put("titleOnlyShowAppName", config.titleOnlyShowAppName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces the previous JSON for this key as a whole and commits synchronously.
        editor.putString(key, jsonConfig.toString());
        editor.commit();
    }
}
