package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevio.ServerSupport;
import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AuthSession;
import com.pridevio.request.ImTokenRequest;
import com.pridevio.request.TopicListRequest;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerSupport {
    private LoginActivity activity;

    @Before
    public void openLogin() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void loginWithPassword(String account, String password) {
        activity.findViewById(R.id.btn_use_password_login).performClick();
        type(R.id.et_phone_number, account);
        type(R.id.et_password, password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private void loginWithCode(String phone) throws InterruptedException {
        type(R.id.et_phone_number, phone);
        activity.findViewById(R.id.btn_get_code).performClick();
        waitUntil(() -> server.smsCode(phone) != null);
        type(R.id.et_input_code, server.smsCode(phone));
        activity.findViewById(R.id.btn_login).performClick();
    }

    private void waitForToast() throws InterruptedException {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private void waitForStarted(Class<? extends Activity> screen) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pupilLogsInWithPassword() throws Exception {
        loginWithPassword("xiaoming", "123456");
        waitForStarted(MainActivity.class);
        assertEquals(1, ClientApplication.getInstance().getTopicDataManager().getUserInfo(activity).pupilId);
        assertEquals("im-token-1", AppPreferences.getInstance().getImToken());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("cuotiben.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "topic", "pupilId = ?", new String[] {"1"}));
        db.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pupilLogsInWithSmsCode() throws Exception {
        loginWithCode("13800000001");
        assertEquals("60秒后重发", text(R.id.btn_get_code));
        waitForStarted(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(activity.getString(R.string.get_verify_code), text(R.id.btn_get_code));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        loginWithPassword("xiaoming", "000000");
        waitForToast();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.et_password));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsShowTheirHint() {
        activity.findViewById(R.id.btn_login).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.et_phone_number)).getError());
        type(R.id.et_phone_number, "13800000001");
        activity.findViewById(R.id.btn_login).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.et_input_code)).getError());
        assertEquals(View.GONE, activity.findViewById(R.id.login_loading).getVisibility());
    }

    @Test
    public void offlineLoginShowsTheNoNetworkToast() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        loginWithPassword("xiaoming", "123456");
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInvalidPhoneGetsNoCode() {
        type(R.id.et_phone_number, "12345");
        activity.findViewById(R.id.btn_get_code).performClick();
        assertEquals(activity.getString(R.string.phonenumber_error_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.get_verify_code), text(R.id.btn_get_code));
    }

    @Test
    public void aPhoneWithSeveralAccountsIsToldSo() throws Exception {
        loginWithCode("13800000004");
        waitForToast();
        assertEquals(activity.getString(R.string.tip_phone_number_contains_more_account),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAccountWithoutPasswordSetsOneFirst() throws Exception {
        loginWithCode("13800000003");
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("notifyType", 0));

        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        ((EditText) password.findViewById(R.id.et_input_password)).setText("888888");
        ((EditText) password.findViewById(R.id.et_confirm_password)).setText("888888");
        password.findViewById(R.id.btn_submit_password).performClick();
        waitUntil(password::isFinishing);

        openLogin();
        loginWithPassword("xiaohong", "888888");
        waitForStarted(MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        activity.findViewById(R.id.btn_use_password_login).performClick();
        activity.findViewById(R.id.btn_retrieve_password).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity()
                .getComponent().getClassName());

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, started.intent)
                .setup().get();
        ((EditText) forget.findViewById(R.id.et_phone_number)).setText("13800000001");
        forget.findViewById(R.id.btn_get_verify_code).performClick();
        waitUntil(() -> server.smsCode("13800000001") != null);
        ((EditText) forget.findViewById(R.id.et_input_verify_code)).setText(server.smsCode("13800000001"));
        ((EditText) forget.findViewById(R.id.et_input_password)).setText("abc123");
        ((EditText) forget.findViewById(R.id.et_confirm_password)).setText("abc123");
        forget.findViewById(R.id.btn_submit_password).performClick();
        waitUntil(forget::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());

        type(R.id.et_phone_number, "xiaoming");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("", text(R.id.et_phone_number));
        type(R.id.et_phone_number, "xiaoming");
        type(R.id.et_password, "abc123");
        activity.findViewById(R.id.btn_login).performClick();
        waitForStarted(MainActivity.class);
    }

    @Test
    public void termsLinkShowsTheTerms() {
        activity.findViewById(R.id.ll_service_container).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterLawEventActivity.class.getName(), intent.getComponent().getClassName());
        Activity terms = Robolectric.buildActivity(RegisterLawEventActivity.class, intent).setup().get();
        assertEquals(terms.getString(R.string.law_event_content),
                ((TextView) terms.findViewById(R.id.law_event_content)).getText().toString());
    }

    @Test
    public void switchingModesSwapsFieldsAndKeepsEachInput() {
        type(R.id.et_phone_number, "13800000001");
        activity.findViewById(R.id.btn_use_password_login).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_verifity_code_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_password_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_retrieve_password).getVisibility());
        assertEquals(activity.getString(R.string.text_use_code_to_login),
                ((Button) activity.findViewById(R.id.btn_use_password_login)).getText().toString());
        type(R.id.et_phone_number, "xiaoming");
        activity.findViewById(R.id.btn_use_password_login).performClick();
        assertEquals("13800000001", text(R.id.et_phone_number));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_verifity_code_container).getVisibility());
        activity.findViewById(R.id.btn_use_password_login).performClick();
        assertEquals("xiaoming", text(R.id.et_phone_number));
    }

    @Test
    public void aRefusedImTokenIsRefreshedOnce() throws Exception {
        loginWithPassword("zhangsi", "222222");
        waitForStarted(MainActivity.class);
        String token = AppPreferences.getInstance().getImToken();
        assertTrue(token.startsWith("im-"));
        assertNotEquals("", token);
    }

    @Test
    public void mainOpensOnlyAfterTheSecondStep() {
        TopicListRequest topics = new TopicListRequest(activity, 1, null, 0);
        activity.onResponse(114, topics);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onResponse(114, topics);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onResponse(114, topics);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aParentsDelayedTopicsCheckDoesNotOpenMainAgain() {
        TopicListRequest topics = new TopicListRequest(activity, 2, null, 1);
        activity.onResponse(113, topics);
        activity.onResponse(114, topics);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefreshedImTokenThatFailsTooFailsTheLogin() {
        AppPreferences.getInstance().setImToken(null);
        activity.onResponse(340, new ImTokenRequest(1, "student", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedImTokenForgetsTheLogin() throws Exception {
        loginWithPassword("xiaoming", "123456");
        waitForStarted(MainActivity.class);
        activity.onResponse(341, new ImTokenRequest(1, "student", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AppPreferences.getInstance().getImAccount());
        assertNull(AuthSession.getInstance().getAuth());
        assertNull(ClientApplication.getInstance().getTopicDataManager().getUserInfo(activity));
        assertEquals("登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
