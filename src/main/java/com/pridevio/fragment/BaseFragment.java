/*
 * Gives subclasses a helper that attaches a listener to a request and hands it to the shared
 * RequestManager, plus a helper for short messages.
 */
package com.pridevio.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pridevio.request.BaseRequest;
import com.pridevio.request.OnResponseListener;
import com.pridevio.request.RequestManager;

/**
 * Base of the app's fragments: sends requests and shows short messages.
 */
public class BaseFragment extends Fragment implements OnResponseListener {

    public void sendRequest(BaseRequest request, OnResponseListener listener) {
        request.setListener(listener);
        RequestManager.getInstance().sendRequest(request);
    }

    /**
     * Ignores every response; a subclass that passes itself as the listener overrides this.
     */
    @Override
    public void onResponse(int code, BaseRequest request) {
    }

    public void showToast(String msg) {
        // Skipped when detached, such as when a response arrives after the screen is gone.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
