package com.pridevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.LoginActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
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

    /**
     * Starts the server. The image loader and the file provider's folders outlive a test's app in
     * this JVM, so they are set up again for this test's app first.
     */
    @Before
    public void startServer() throws Exception {
        ImageLoader.getInstance().destroy();
        ClientApplication.getInstance().onCreate();
        Field providerPaths = FileProvider.class.getDeclaredField("sCache");
        providerPaths.setAccessible(true);
        ((Map<?, ?>) providerPaths.get(null)).clear();
        server = StubServer.start(StubServer.PORT, Paths.get("stubs/server"));
    }

    /** Stops the server and forgets the subjects and tab that a test's app kept. */
    @After
    public void stopServer() {
        server.stop();
        AppPreferences.getInstance().setSubjectInfos("");
        AppPreferences.getInstance().setLastTabPosition(0);
    }

    /** Starts the server again with these lines added to its seed; a login must follow. */
    protected void seed(String... lines) throws Exception {
        server.stop();
        Path dir = Files.createTempDirectory("seed");
        List<String> seed = new ArrayList<String>(Files.readAllLines(Paths.get("stubs/server/seed.txt")));
        seed.addAll(Arrays.asList(lines));
        Files.write(dir.resolve("seed.txt"), seed);
        Files.createSymbolicLink(dir.resolve("files"), Paths.get("stubs/server/files").toAbsolutePath());
        server = StubServer.start(StubServer.PORT, dir);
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
