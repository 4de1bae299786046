/*
 * Runs login by phone plus SMS code or by account plus password, switching between the two modes
 * in place and keeping each mode's last typed value. A login click validates input and sends a
 * LoginRequest. Results come back through onResponse keyed by number, and all UI changes are
 * routed through handler messages. A user id above zero starts an IM token request and a topic
 * list request. Responses 113 and 114 and a successful IM login each add to loginSteps, and
 * enterMainIfReady opens MainActivity and then finishes this screen. The same handler drives the
 * one-second countdown on the get-code button. Separate helpers handle QQ login.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.uikit.datacache.AccountCache;
import com.uikit.datacache.DataCacheLoader;
import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ImTokenRequest;
import com.pridevio.request.LoginRequest;
import com.pridevio.request.TopicListRequest;
import com.pridevio.request.VerifyCodeRequest;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.DisplayUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private static final int REQUEST_FORGET_PASSWORD = 1;
	/**
	 * Passed to both QQAuth.createInstance and Tencent.createInstance in initViews.
	 */
	private static final String QQ_APP_ID="YOUR_QQ_APP_ID";
	
	/**
	 * Static, so it is shared across instances and replaced each time initViews runs.
	 */
	public static QQAuth qqAuth;
	private Tencent tencent;

	private ImageView verificationBg;
	private RelativeLayout loadingLayout;
	private ImageView progressIcon;
	/**
	 * Stays null until the first login request, which is why onStop and the handler check for null
	 * before cancelling it.
	 */
	private ObjectAnimator progressAnimator = null;
	/**
	 * True selects SMS-code mode, which is where the screen starts. It decides which LoginRequest
	 * constructor is used and is flipped by the switch button.
	 */
	private boolean useCodeLogin = true;
	private View loginContainer = null;
	private EditText phoneEdit;
	private RelativeLayout codeContainer;
	private EditText codeEdit;
	

	Button getCodeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initViews();
	}

	final void onAfterLogin() {

	}

	private void startProgressAnimation() {

		loadingLayout.setVisibility(View.VISIBLE);
		// The keyframes scale the icon from 0 to full width with the pivot at its left edge, so it
		// grows rightward. With 4000 ms and repeatCount 2 it plays three times, at most 12 s,
		// unless a handler message or onStop cancels it first.
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 0.25f, 0.5f, 0.75f, 1);
		PropertyValuesHolder pivotX = PropertyValuesHolder.ofFloat("pivotX", 0);
		progressAnimator = ObjectAnimator.ofPropertyValuesHolder(progressIcon, scaleX, pivotX);
		progressAnimator.setDuration(4000L);
		progressAnimator.setRepeatCount(2);
		progressAnimator.start();
	}

	private void animateVerificationBg() {
		ObjectAnimator animator;
		// Fades the background in over 200 ms when entering code mode and out when leaving it,
		// reading the already-flipped flag.
		if (useCodeLogin) {
			animator = ObjectAnimator.ofFloat(verificationBg, "alpha", 0, 1);
		} else {
			animator = ObjectAnimator.ofFloat(verificationBg, "alpha", 1, 0);
		}
		animator.setDuration(200);
		animator.start();
	}

	@Override
	public void initViews() {
		qqAuth = QQAuth.createInstance(QQ_APP_ID, getApplicationContext());
		tencent = Tencent.createInstance(QQ_APP_ID,this);
		loginContainer = findViewById(R.id.login_container);
		verificationBg = (ImageView) findViewById(R.id.iv_verification_bg_login);
		loginContainer.setOnClickListener(this);
		loadingLayout = (RelativeLayout) findViewById(R.id.login_loading);
		progressIcon = (ImageView) findViewById(R.id.load_progress_2);

		phoneEdit = (EditText) findViewById(R.id.et_phone_number);
		codeContainer = (RelativeLayout) findViewById(R.id.rl_verifity_code_container);
		codeEdit = (EditText) findViewById(R.id.et_input_code);
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(this);

		passwordContainer = (LinearLayout) findViewById(R.id.ll_password_container);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		switchLoginButton = (Button) findViewById(R.id.btn_use_password_login);
		switchLoginButton.setOnClickListener(this);
		forgetPasswordButton = (Button) findViewById(R.id.btn_retrieve_password);
		forgetPasswordButton.setOnClickListener(this);

		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.ll_service_container).setOnClickListener(this);
	}

	// 这个函数的目的是加倒计时
	int countdown = 0;

	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// The post-decrement shows the current value and then lowers it. Starting from 60, the
			// button shows 60 down to 1, one per second, and on the tick where the value is 0 it
			// restores its label and stops reposting itself.
			if(countdown ==0){
				getCodeButton.setBackgroundColor(getResources().getColor(R.color.half_white));
				getCodeButton.setText(getResources().getString(
						R.string.get_verify_code));
			}else{
				getCodeButton.setBackgroundColor(getResources().getColor(R.color.gray));
				getCodeButton.setText(String.format(
						getResources().getString(
						R.string.verify_code_sended_format), countdown--));
				handler.postDelayed(this, 1000);
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick so it does not run against a destroyed activity.
		handler.removeCallbacks(countdownTask);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_container:
			hideKeyboard(v);
			break;
		case R.id.btn_get_code:
			// A code is requested only for a non-empty number that passes isPhoneNumber.
			String phone = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				DisplayUtils.showEmptyInputHint(getApplicationContext(), phoneEdit);
			}else if(!DisplayUtils.isPhoneNumber(phone)){
				Toast.makeText(this,getResources().getString(R.string.phonenumber_error_toast), Toast.LENGTH_SHORT).show();
			}
			else {
				startCountdown(phone);
			}
			break;
		case R.id.btn_retrieve_password:
			Intent intent = new Intent(LoginActivity.this,
					ForgetPasswordActivity.class);
			startActivityForResult(intent, REQUEST_FORGET_PASSWORD);
			break;
		case R.id.ll_service_container:
			startActivity(new Intent(this, RegisterLawEventActivity.class));
			break;
		case R.id.btn_login:
			// Each check breaks out before any request is sent, so the keyboard stays up and the
			// progress animation does not start.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				break;
			}
			String phoneString = phoneEdit.getText().toString();
			if (TextUtils.isEmpty(phoneString)) {
				DisplayUtils.showEmptyInputHint(getApplicationContext(), phoneEdit);
				break;
			}
			
			if (useCodeLogin) {
				String codeString = codeEdit.getText().toString();
				if(TextUtils.isEmpty(codeString)){
					DisplayUtils.showEmptyInputHint(getApplicationContext(), codeEdit);
					break;
				}
				// The two-argument constructor is used for code login; password login passes an
				// extra argument of 1.
				LoginRequest loginRequest = new LoginRequest(this,
						phoneString, codeString);
				sendRequest(loginRequest, this);

			} else {
				String passwordString = passwordEdit.getText().toString();
				if(TextUtils.isEmpty(passwordString)){
					DisplayUtils.showEmptyInputHint(getApplicationContext(), passwordEdit);
					break;
				}
				LoginRequest loginRequest = new LoginRequest(this,
						phoneString, passwordString, 1);
				sendRequest(loginRequest, this);
			}
			// Reached only after a request was sent.
			hideKeyboard(v);
			startProgressAnimation();
			break;
		case R.id.btn_use_password_login:
			// The field's text is swapped between the two modes. Going by the code, savedPhoneNumber
			// holds what was typed in code mode and savedAccount holds what was typed in password
			// mode. This way each mode gets back its own last input.
			useCodeLogin = !useCodeLogin;
			// Runs after the flag flips because animateVerificationBg reads the new mode.
			animateVerificationBg();
			if (useCodeLogin) {
				phoneEdit.setHint(getString(R.string.phone_number));
				savedAccount = phoneEdit.getText().toString();
				// Both saved strings start null; TextView treats null as empty text, so the first
				// switch into a mode shows an empty field.
				phoneEdit.setText("");
				phoneEdit.setText(savedPhoneNumber);
				// The number keypad is used in code mode and the text keyboard in account mode.
				phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

				codeContainer.setVisibility(View.VISIBLE);
				getCodeButton.setVisibility(View.VISIBLE);
				passwordContainer.setVisibility(View.GONE);
				forgetPasswordButton.setVisibility(View.GONE);
				switchLoginButton
						.setText(getString(R.string.text_use_password_to_login));
			} else {
				phoneEdit.setHint("账号");
				savedPhoneNumber = phoneEdit.getText().toString();
				phoneEdit.setText("");
				phoneEdit.setText(savedAccount);
				phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);

				// INVISIBLE keeps the code button's space in the layout, while the containers use
				// GONE and give their space up.
				getCodeButton.setVisibility(View.INVISIBLE);
				codeContainer.setVisibility(View.GONE);
				passwordContainer.setVisibility(View.VISIBLE);
				forgetPasswordButton.setVisibility(View.VISIBLE);
				switchLoginButton
						.setText(getString(R.string.text_use_code_to_login));
			}
		// The switch case above has no break and runs into default, which only breaks.
		default:
			break;
		}
	}

	/**
	 * 收起软键盘
	 */
	private void hideKeyboard(View v) {
		// The keyboard is hidden only when the window's soft input mode is unspecified; under any
		// other mode the call does nothing.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * @param phone
	 *            开始验证码发送倒计时
	 */
	private void startCountdown(String phone) {
		// While a countdown is running, further taps send no request, so there is at most one code
		// request per 60 s.
		if (countdown <= 0) {
			requestVerifyCode(phone);
			countdown = 60;
			// post runs the task on the next loop pass, so the button shows 60 at once.
			handler.post(countdownTask);
		}
	}

	private void requestVerifyCode(String phone) {
		VerifyCodeRequest request = new VerifyCodeRequest(phone);
		request.setClientType("cth");
		sendRequest(request, this);
	}

	private void toggleQqLogin() {
		// With no valid session, one listener is passed to both the QQAuth and the Tencent login
		// with scope "all". With a valid session, the first call logs out and then fetches user
		// info.
		if(!qqAuth.isSessionValid()){
			IUiListener listener = new QqLoginListener(){
				@Override
				protected void onUserInfo(JSONObject obj) {
					fetchQqUserInfo();
					onAfterLogin();
				}
			};
			qqAuth.login(this, "all", listener);
			tencent.login(this, "all", listener);
		}else{
			qqAuth.logout(this);
			fetchQqUserInfo();
			onAfterLogin();
		}
		
	}
	
	
	public void logoutTencent(){
		tencent.logout(this);
	}

	/**
	 * onComplete shows a toast and hands the result, cast to JSONObject, to the onUserInfo hook;
	 * errors and cancels are ignored.
	 */
	class QqLoginListener implements IUiListener{

		@Override
		public void onComplete(Object value) {
			Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
			onUserInfo((JSONObject) value);
		}
		protected void onUserInfo(JSONObject obj){
			
		}
		@Override
		public void onError(UiError e) {
			
		}
		@Override
		public void onCancel() {
			
		}
		
	}
	
	/**
	 * Runs only with an existing valid QQ session; all of its listener callbacks are empty.
	 */
	final void fetchQqUserInfo() {
		if (qqAuth != null && qqAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}
				@Override
				public void onComplete(final Object response) {
				}
				@Override
				public void onCancel() {
				}
			};
			UserInfo info = new UserInfo(this, qqAuth.getQQToken());
			info.getUserInfo(listener);
		}

	}

	@Override
	public void initData() {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the loading overlay and stops the animator when leaving the screen, so coming back
		// shows the form.
		loadingLayout.setVisibility(View.GONE);
		if (progressAnimator != null) {
			if (progressAnimator.isRunning()) {
				progressAnimator.cancel();
				ObjectAnimator.clearAllAnimations();
			}
		}
	}

	private int loginSteps;

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * the activity. It carries the login outcomes, the countdown ticks and the delayed 113 check.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:// 登录成功
				loadingLayout.setVisibility(View.GONE);
				if (progressAnimator != null) {
					if (progressAnimator.isRunning()) {
						progressAnimator.cancel();
						ObjectAnimator.clearAllAnimations();
					}
				}
				// Sent 500 ms after MainActivity is started, so this screen finishes after the
				// next one has begun.
				finish();
				break;
			case 163:
				loadingLayout.setVisibility(View.GONE);
				if (progressAnimator != null) {
					if (progressAnimator.isRunning()) {
						progressAnimator.cancel();
						ObjectAnimator.clearAllAnimations();
					}
				}
				// On this path only the password is cleared, while the 102 path clears both
				// password and code.
				passwordEdit.setText("");
				Toast.makeText(LoginActivity.this, getString(R.string.login_time_out), Toast.LENGTH_SHORT).show();
				break;
			case 102:// 登录失败
				loadingLayout.setVisibility(View.GONE);
				if (progressAnimator != null) {
					if (progressAnimator.isRunning()) {
						progressAnimator.cancel();
						ObjectAnimator.clearAllAnimations();
					}
				}
				passwordEdit.setText("");
				codeEdit.setText("");
				// Shows whatever onResponse stored in errorMessage before sending 102.
				Toast.makeText(LoginActivity.this, errorMessage,
						Toast.LENGTH_SHORT).show();
				break;
			case 325:
				Intent intent = new Intent(LoginActivity.this,
						PasswordActivity.class);
				intent.putExtra("notifyType", 1);
				startActivity(intent);
				break;
			//此处进行对应一个手机号可以对应多个身份的事件的响应
			case 326:
				loadingLayout.setVisibility(View.GONE);
				if (progressAnimator != null) {
					if (progressAnimator.isRunning()) {
						progressAnimator.cancel();
						ObjectAnimator.clearAllAnimations();
					}
				}
				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(LoginActivity.this,getResources().getString(R.string.tip_phone_number_contains_more_account), Toast.LENGTH_LONG).show();
				break;
			}
		}

		
	};
	
	@Override
	public void onResponse(int key, BaseRequest response) {
		// Keys 101 and 162 are handled the same way, as a completed LoginRequest.
		switch (key) {
		case 101:
		case 162:
			if (response instanceof LoginRequest) {
				LoginRequest loginRequest = (LoginRequest) response;
				userId = loginRequest.getUserId();
				userType = loginRequest.getUserType();
				// A user id of zero or less counts as failure, with a fixed message.
				if (userId > 0) {
					// Both requests are sent at once; their later responses and the IM login
					// supply the steps that enterMainIfReady counts.
					sendRequest(new ImTokenRequest(userId,
							"student", ImTokenRequest.TYPE_PRIMARY), this);
					sendRequest(new TopicListRequest(
							this, userId, null, 0), this);
				} else {
					errorMessage = "登录失败，请重新登录";
					handler.sendEmptyMessage(102);
				}

			}
			break;
		case 163: // 登录超时
			handler.sendEmptyMessage(163);
			break;
		case 102:
			if (response instanceof LoginRequest) {
				// If the response is not a LoginRequest, the earlier errorMessage is kept.
				errorMessage = ((LoginRequest) response).getErrorMessage();
			}
			handler.sendEmptyMessage(102);
			break;
		case 113:
			loginSteps += 1;
			// For userType 1 the check runs at once; other types wait 2000 ms. For example, if 113
			// arrives first (step 1) and IM succeeds at 1 s (step 2, MainActivity opens, step 3),
			// the delayed check at 2 s sees 3 and does nothing.
			if (userType == 1) {
				enterMainIfReady();
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						enterMainIfReady();
					}
				}, 2000);
			}
			break;
		case 114:
			loginSteps += 1;
			enterMainIfReady();
			break;
		case 340:
			if (response instanceof ImTokenRequest) {
				// A request type of 1 starts a first IM login; a type of 2 retries after a token
				// refresh. Any other value is ignored.
				switch (((ImTokenRequest) response).getRequestType()) {
				case 1:
					Logger.log("------------getToken");
					loginIm(false);
					break;
				case 2:
					Logger.log("------------updateToken");
					loginIm(true);
					break;
				}
			}

			break;
		case 341:
			// Resets the step count, clears the stored IM account and login state, and reports
			// failure through message 102.
			loginSteps = 0;
			appPreferences.setImAccount("");
			application.getLoginManager().clearLoginState(this);
			errorMessage = "登录失败，请重新登录";
			handler.sendEmptyMessage(102);
			break;
		case 325:
			handler.sendEmptyMessage(325);
			break;
		case 326:
			handler.sendEmptyMessage(326);
			break;
		}
	}

	/**
	 * Logs into IM with the stored account and token. Success adds one step. On failure, the first
	 * attempt clears the token and requests type 2. A failed refresh attempt fails the login as 341
	 * does.
	 */
	private void loginIm(final boolean isUpdate) {

		// Account and token are read from preferences at call time, so a failed first attempt
		// followed by a refreshed token gives a different LoginInfo on retry.
		LoginInfo loginInfo = new LoginInfo(appPreferences.getImAccount(), appPreferences.getImToken());
		NIMClient.getService(AuthService.class).login(loginInfo)
				.setCallback(new RequestCallback<LoginInfo>() {
					@Override
					public void onSuccess(LoginInfo param) {
						Logger.log("---------onSuccess");
						loginSteps += 1;
						
						// 初始化消息提醒
						NIMClient.toggleNotification(appPreferences.isSbNotifyToggle());
						// 更新通知栏样式
						NIMClient.updateStatusBarNotificationConfig(AppPreferences.getInstance().getStatusBarConfig());
						AccountCache.setAccount(param.getAccount());
						DataCacheLoader.load();
						enterMainIfReady();
					}
					@Override
					public void onFailed(int i) {
						Logger.log("---------onFailed = " + i);
						if (!isUpdate) {
							// The token is cleared before the new one is requested, so the stale
							// token is not reused.
							appPreferences.setImToken(null);
							requestTokenUpdate();
						} else {
							onResponse(341, null);
						}
					}
					@Override
					public void onException(Throwable paramThrowable) {
						Logger.log("---------onException = " + paramThrowable.getMessage());
						if (!isUpdate) {
							appPreferences.setImToken(null);
							requestTokenUpdate();
						} else {
							onResponse(341, null);
						}
					}
				});
	}

	private void requestTokenUpdate() {
		sendRequest(new ImTokenRequest(userId, "student", ImTokenRequest.TYPE_SECONDARY), this);
	}

	/**
	 * MainActivity opens once: two steps, for example IM success plus 113, open it and count a
	 * third, so a check that runs again, such as 113's delayed one, or a further step no longer
	 * matches.
	 */
	private void enterMainIfReady() {
		if (loginSteps == 2) {
			loginSteps++;
			Intent intent = new Intent(LoginActivity.this,MainActivity.class);
			startActivity(intent);

			handler.sendEmptyMessageDelayed(101, 500);
		}
	}

	/** 记录用户的身份用于后续的操作 */
	private int userType;
	/** 记录身份ID用于后续的操作 */
	private int userId;
	/**
	 * Set before message 102 is sent; the handler shows it in a toast.
	 */
	private String errorMessage;

	private EditText passwordEdit;

	private Button switchLoginButton;
	private Button forgetPasswordButton;

	private LinearLayout passwordContainer;

	// 以下两个变量是为了切换登录时候保存参数
	private String savedAccount;
	private String savedPhoneNumber;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the forget-password screen clears the account and password
		// fields; other results leave them as typed.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FORGET_PASSWORD:
				// 清除账号和密码
				phoneEdit.setText("");
				passwordEdit.setText("");
				break;
			default:
				break;
			}
		}

	}
}
