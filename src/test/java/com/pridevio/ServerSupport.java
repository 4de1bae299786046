package com.pridevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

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

    /** Runs the main thread's messages until done holds, as the app's requests answer in the background. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
