/*
 * The store's topic queries end here, with a list that may be empty but is never null.
 */
package com.pridevio.common;

import java.util.List;

/**
 * Receives topics read from the device's store, on the main thread.
 */
public interface TopicListCallback {
    void onTopicsLoaded(List<CreateTopicInfo> topics);
}
