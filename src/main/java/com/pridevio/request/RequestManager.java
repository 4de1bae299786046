/*
 * One shared pool of three threads runs every submitted task. sendRequest is only execute for a
 * BaseRequest, so at most three requests run at once and the rest wait in the pool's queue.
 */
package com.pridevio.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests and other background work off the main thread.
 */
public class RequestManager {
    private static final RequestManager instance = new RequestManager();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static RequestManager getInstance() {
        return instance;
    }

    public void sendRequest(BaseRequest request) {
        execute(request);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
