/*
 * Base fragment offering a typed view lookup within the fragment's own view.
 */
package com.uikit.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the IM screens' fragments.
 */
public class TFragment extends Fragment {

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) getView().findViewById(id);
    }
}
