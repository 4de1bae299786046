/*
 * Logs a user in by posting credentials through NetworkUtils.request and turning the JSON reply
 * into one result code. Each constructor picks the endpoint, fills params and sets the code a full
 * success reports. run then branches on flag. 0 builds a UserInfo, stores the session and the
 * user, and records id and type for the getters. 326 is passed on as is. Any other flag keeps the
 * server's msg. The getters reflect the outcome only once notifyResult has been called, because
 * run sets the fields just before calling it.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Logs in with phone and SMS code, or with account and password. On success the user and the
 * session are kept: 101 after a password login, 162 after a code login.
 */
public class LoginRequest extends BaseRequest {
    /** The account has no password yet; the session is kept so that one can be set. */
    private static final int CODE_NO_PASSWORD = 325;
    /** The phone belongs to several accounts. */
    private static final int CODE_SEVERAL_ACCOUNTS = 326;

    private final Context context;
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final int successCode;
    private int userId;
    private int userType;
    /**
     * Default text for any failure. It is replaced only when a non-zero flag comes with a msg.
     */
    private String errorMessage = "登录失败，请重新登录";

    public LoginRequest(Context context, String phone, String verifyCode) {
        super(ApiUrls.getInstance().loginVerifyCodeUrl);
        // Only the application context is kept, so the request holds no Activity while it waits on
        // a pool thread.
        this.context = context.getApplicationContext();
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        successCode = 162;
    }

    public LoginRequest(Context context, String account, String password, int mode) {
        super(ApiUrls.getInstance().loginUrl);
        this.context = context.getApplicationContext();
        params.put("username", account);
        params.put("password", password);
        successCode = 101;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void run() {
        try {
            String result = NetworkUtils.request(this, params);
            // An empty or null reply counts as the generic failure 102, not as a timeout.
            if (TextUtils.isEmpty(result)) {
                notifyResult(102, this);
                return;
            }
            JSONObject resultJson = new JSONObject(result);
            // A missing or null flag counts as 1, so only an explicit 0 is read as success.
            int flag = resultJson.isNull("flag") ? 1 : resultJson.optInt("flag");
            if (flag == 0) {
                JSONObject data = resultJson.getJSONObject("data");
                UserInfo user = new UserInfo();
                // Defaults when a key is absent: id -1, userType 1, empty strings for the text
                // fields.
                user.pupilId = data.optInt("id", -1);
                user.userType = data.optInt("userType", 1);
                user.grade = data.optString("grade", "");
                user.pupilUsername = data.optString("username", "");
                user.pupilRealName = data.optString("realName", "");
                user.parentUsername = data.optString("parentUsername", "");
                user.pupilHeaderPic = data.optString("headerPic", "");
                // The session and the user are stored before notifyResult, so a listener that
                // hears of the login finds both already kept.
                AuthSession.getInstance().setSession(data.optString("auth"), String.valueOf(user.pupilId));
                ClientApplication.getInstance().getTopicDataManager().saveUser(context, user);
                userId = user.pupilId;
                userType = user.userType;
                // A missing hasPassword counts as true. For example, a code login with hasPassword
                // false reports 325 instead of 162, but the session and the user are still kept.
                notifyResult(data.optBoolean("hasPassword", true) ? successCode : CODE_NO_PASSWORD, this);
            } else if (flag == CODE_SEVERAL_ACCOUNTS) {
                notifyResult(CODE_SEVERAL_ACCOUNTS, this);
            } else {
                // The previous message stays when the reply has no msg.
                errorMessage = resultJson.optString("msg", errorMessage);
                notifyResult(102, this);
            }
        } catch (SocketTimeoutException e) {
            // This catch must come before the one for Exception, which would otherwise swallow the
            // timeout. That order lets callers tell 163 apart from 102.
            notifyResult(163, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(102, this);
        }
    }
}
