/* Stand-in for the NetEase IM SDK: receives the events that the app observes. */
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
