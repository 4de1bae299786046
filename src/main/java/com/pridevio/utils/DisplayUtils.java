/*
 * Static helpers that screens share for input feedback, value checks, dp conversion, subject
 * naming and one picture upload. Both subject lookups walk the same table and return their
 * argument unchanged when nothing matches, so an unknown value passes through instead of becoming
 * null. uploadFile blocks on the network and must not run on the main thread.
 */
package com.pridevio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.animation.TranslateAnimation;
import android.view.animation.CycleInterpolator;
import android.widget.EditText;

import com.pridevio.common.UserInfo;
import com.pridevio.request.AuthSession;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Pattern;

public class DisplayUtils {
    /**
     * matches needs the whole string to fit, so a number with spaces or a +86 prefix fails.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("1[3-9]\\d{9}");
    /** Subject codes and their names; "all" stands for every subject. */
    private static final String[][] SUBJECTS = {{"chinese", "语文"}, {"math", "数学"}, {"english", "英语"},
            {"physics", "物理"}, {"chemistry", "化学"}, {"biology", "生物"}, {"history", "历史"},
            {"politics", "政治"}, {"geography", "地理"}, {"all", "全部"}};
    /** The screen's density (pixels per dp). */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Tells that a field must be filled: shakes it and shows its hint as the error.
     */
    public static void showEmptyInputHint(Context context, EditText editText) {
        // Moves the field 10 px to the right and back; CycleInterpolator(4) repeats that four
        // times within 500 ms, which gives the shake.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(4));
        shake.setDuration(500);
        editText.startAnimation(shake);
        // The hint becomes the error text; a field with no hint gets a null error, which clears
        // any error shown.
        editText.setError(editText.getHint());
        editText.requestFocus();
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_NUMBER.matcher(phone).matches();
    }

    public static int dip2px(int dp) {
        // density is read once, from the system display metrics, when the class loads. Adding 0.5
        // rounds to the nearest pixel before the cast: 10 dp at density 2.75 gives 27.5 + 0.5,
        // which becomes 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The name of a subject code; the code itself when it is unknown. */
    public static String getSubjectName(String subjectType) {
        // The match is case-sensitive, so "Math" comes back as "Math"; a null code also comes back
        // as null.
        for (String[] subject : SUBJECTS) {
            if (subject[0].equals(subjectType)) {
                return subject[1];
            }
        }
        return subjectType;
    }

    /** The code of a subject name; the name itself when it is unknown. */
    public static String toSubjectKey(String subjectName) {
        // Runs the same table in the other direction, so "全部" maps back to "all".
        for (String[] subject : SUBJECTS) {
            if (subject[1].equals(subjectName)) {
                return subject[0];
            }
        }
        return subjectName;
    }

    /** A grade of senior high school: 高一 to 高三. */
    public static boolean isSeniorHighGrade(Context context, String grade) {
        // grade must not be null; any text that starts with 高 counts.
        return grade.startsWith("高");
    }

    /** A grade of junior high school: 初一 to 初三. */
    public static boolean isJuniorHighGrade(Context context, String grade) {
        return grade.startsWith("初");
    }

    /** A grade of primary school: 一年级 to 六年级. */
    public static boolean isPrimarySchool(Context context, String grade) {
        // This is a contains test rather than a prefix test, so 年级 anywhere in the text passes.
        return grade.contains("年级");
    }

    /** Opens url in the screen that shows web pages. */
    public static Intent createUrlIntent(Context context, String url) {
        // Only builds the intent; the caller must start it, and the system then picks an app that
        // handles the URL.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Sends a picture to the server under its key, with the session, and returns the HTTP status
     * (0 when it could not be sent). Runs on the caller's thread.
     */
    public static int uploadFile(File file, String url, String key, boolean isTopicImage, UserInfo user) {
        try {
            AuthSession session = AuthSession.getInstance();
            // Only the key is URL-encoded; auth, id and pupilId are appended as they are, and the
            // file is sent as the raw request body.
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?key=" + URLEncoder.encode(key, "UTF-8")
                    + "&auth=" + session.getAuth() + "&id=" + session.getId() + "&pupilId=" + user.pupilId).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            // The whole file is read into memory at once before it is written.
            out.write(Files.readAllBytes(file.toPath()));
            out.close();
            // getResponseCode sends the request and waits for the reply; any HTTP status, 4xx and
            // 5xx included, is returned as it is, and only an IOException gives 0.
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
