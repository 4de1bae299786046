package com.pridevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pridevio.activity.LoginActivity;
import com.pridevio.cuotiben.R;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

/**
 * Runs each test against a fresh server stand-in on this machine, where cuotiben.host points.
 */
public abstract class ServerSupport {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(StubServer.PORT, Paths.get("stubs/server"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in by password on the login screen, as a user does; returns the intent of the screen it opens. */
    public static Intent logIn(String account, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_use_password_login).performClick();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity shadow = shadowOf(login);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Runs the main thread's messages until done holds, as the app's requests answer in the background. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
