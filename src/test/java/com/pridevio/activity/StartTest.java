/*
 * Sets up the login screen with no server and checks that the application and preference
 * singletons exist once it is set up, and that the phone field and login button are shown.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsOnTheLoginScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Created during activity setup, so both must be non-null by the time it returns.
        assertNotNull(ClientApplication.getInstance());
        assertNotNull(AppPreferences.getInstance());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_phone_number).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
    }
}
