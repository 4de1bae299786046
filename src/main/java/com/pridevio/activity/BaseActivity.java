/*
 * Gives every screen the shared AppPreferences and ClientApplication once onCreate has run, plus
 * empty hooks that subclasses override as needed. Requests go through the RequestManager singleton
 * with their listener attached first. A single loading dialog is tracked, so showing twice never
 * opens two.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pridevio.common.AppPreferences;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.OnResponseListener;
import com.pridevio.request.RequestManager;
import com.pridevio.utils.LoadingDialogs;

/**
 * Base of the app's screens. Subclasses call initViews/initData themselves after setContentView.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, OnResponseListener {
    protected AppPreferences appPreferences;
    protected ClientApplication application;
    private Dialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields stay null until this onCreate runs, so subclasses must call super.onCreate
        // before touching them.
        appPreferences = AppPreferences.getInstance();
        application = (ClientApplication) getApplication();
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResponse(int code, BaseRequest request) {
    }

    public void sendRequest(BaseRequest request, OnResponseListener listener) {
        // The listener is set before the request is queued, so the request already carries it when
        // the manager runs it.
        request.setListener(listener);
        RequestManager.getInstance().sendRequest(request);
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the loading dialog (true) or takes it away (false). */
    public void showProgress(boolean show) {
        // The field is the only record of the dialog. Showing while already shown and hiding while
        // hidden both do nothing. Hiding clears the field, so the next show builds a fresh dialog.
        if (show && progress == null) {
            progress = LoadingDialogs.create(this);
            progress.show();
        } else if (!show && progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}
