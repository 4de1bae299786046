/*
 * Robolectric tests of the codes that requests report to their listener when the session is
 * refused or the server never answers. Each listener appends to codes, and each test waits for two
 * callbacks and compares them in order.
 */
package com.pridevio.net;

import static org.junit.Assert.assertEquals;

import com.pridevio.ServerSupport;
import com.pridevio.request.AuthSession;
import com.pridevio.request.PasswordRequest;
import com.pridevio.request.RequestManager;
import com.pridevio.request.TopicListRequest;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest extends ServerSupport {
    /**
     * JUnit makes a new instance for each test, so codes starts empty every time.
     */
    private final List<Integer> codes = new ArrayList<Integer>();

    @Test
    public void aRefusedSessionGives185() throws Exception {
        // A stale session makes the stub server refuse the request; the listener is expected to
        // get 185 and then 114.
        AuthSession.getInstance().setSession("stale", "1");
        TopicListRequest request = new TopicListRequest(RuntimeEnvironment.getApplication(), 1, null, 0);
        request.setListener((code, r) -> codes.add(code));
        RequestManager.getInstance().sendRequest(request);
        waitUntil(() -> codes.size() == 2);
        assertEquals(Arrays.asList(185, 114), codes);
    }

    @Test
    public void aServerThatDoesNotAnswerGives122() throws Exception {
        // Port 0 binds a free port that nobody serves, so the request stays unanswered until it
        // gives up. The socket closes only after run returns.
        try (ServerSocket silent = new ServerSocket(0)) {
            PasswordRequest request = new PasswordRequest("http://127.0.0.1:" + silent.getLocalPort() + "/",
                    new HashMap<String, String>());
            request.setListener((code, r) -> codes.add(code));
            request.run();
        }
        waitUntil(() -> codes.size() == 2);
        assertEquals(Arrays.asList(122, 351), codes);
    }
}
