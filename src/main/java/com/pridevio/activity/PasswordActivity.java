/*
 * Reads a password twice, checks both fields and sends it in a PasswordRequest; the response is
 * handled on the main thread. onClick calls putParams and then getUrl, and sends only when
 * putParams returns true. getLayoutId, getUrl and putParams are protected and can be overridden,
 * while onClick and onResponse keep this order.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pridevio.common.ApiUrls;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.PasswordRequest;
import com.pridevio.utils.DisplayUtils;

import java.util.HashMap;

/**
 * Sets the password of the logged-in user (notifyType 1: the account has none yet).
 */
public class PasswordActivity extends BaseActivity {
    private EditText passwordEdit;
    private EditText confirmEdit;
    /**
     * Bound to the main looper, so the work in onResponse runs on the UI thread whatever thread
     * calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    protected int getLayoutId() {
        return R.layout.password_activity;
    }

    @Override
    public void initViews() {
        passwordEdit = (EditText) findViewById(R.id.et_input_password);
        confirmEdit = (EditText) findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_submit_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit_password) {
            HashMap<String, String> params = new HashMap<String, String>();
            if (putParams(params)) {
                sendRequest(new PasswordRequest(getUrl(), params), this);
            }
        }
    }

    protected String getUrl() {
        return ApiUrls.getInstance().updatePupilUrl;
    }

    /**
     * Puts the new password into params; false, with a hint, when the two fields are not filled
     * alike.
     */
    protected boolean putParams(HashMap<String, String> params) {
        String password = passwordEdit.getText().toString();
        // An empty first field stops before the compare, so two empty fields show the empty-input
        // hint, not the mismatch message.
        if (TextUtils.isEmpty(password)) {
            DisplayUtils.showEmptyInputHint(this, passwordEdit);
            return false;
        }
        // The compare is exact, so a trailing space in one field counts as a mismatch.
        if (!password.equals(confirmEdit.getText().toString())) {
            showMessage(getString(R.string.confirm_new_password_error));
            return false;
        }
        params.put("password", password);
        return true;
    }

    @Override
    public void onResponse(final int code, final BaseRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 350 shows success, sets RESULT_OK and closes. 351 shows the request's error
                // message and stays. Other codes do nothing.
                if (code == 350) {
                    showMessage(getString(R.string.modify_password_success));
                    setResult(RESULT_OK);
                    finish();
                } else if (code == 351) {
                    showMessage(((PasswordRequest) request).getErrorMessage());
                }
            }
        });
    }
}
