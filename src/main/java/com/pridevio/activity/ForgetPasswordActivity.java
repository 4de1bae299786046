/*
 * Extends PasswordActivity with a phone field and an SMS code field. The code button checks the
 * phone and sends a VerifyCodeRequest with client type cth. Other clicks go to the parent, which
 * gets forgetPasswordUrl through getUrl and the phone and code through putParams.
 */
package com.pridevio.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pridevio.common.ApiUrls;
import com.pridevio.cuotiben.R;
import com.pridevio.request.VerifyCodeRequest;
import com.pridevio.utils.DisplayUtils;

import java.util.HashMap;

/**
 * Resets a forgotten password with the phone and an SMS code; answers RESULT_OK once reset.
 */
public class ForgetPasswordActivity extends PasswordActivity {
    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.forget_password_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        codeEdit = (EditText) findViewById(R.id.et_input_verify_code);
        findViewById(R.id.btn_get_verify_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (v.getId() == R.id.btn_get_verify_code) {
            // An invalid phone number stops here with a toast, so no code is requested.
            if (!DisplayUtils.isPhoneNumber(phone)) {
                showMessage(getString(R.string.phonenumber_error_toast));
                return;
            }
            VerifyCodeRequest request = new VerifyCodeRequest(phone);
            request.setClientType("cth");
            // This screen is the listener, so the answer to the code request reaches its
            // onResponse.
            sendRequest(request, this);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().forgetPasswordUrl;
    }

    @Override
    protected boolean putParams(HashMap<String, String> params) {
        String code = codeEdit.getText().toString().trim();
        // An empty code shows a hint on its field and returns false, and the parent's putParams is
        // then never called.
        if (TextUtils.isEmpty(code)) {
            DisplayUtils.showEmptyInputHint(this, codeEdit);
            return false;
        }
        // The phone is read again at submit time, so a number changed after the code was requested
        // is the one sent.
        params.put("phone", phoneEdit.getText().toString().trim());
        params.put("verifyCode", code);
        return super.putParams(params);
    }
}
