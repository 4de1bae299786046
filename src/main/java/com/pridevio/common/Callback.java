package com.pridevio.common;

/**
 * Marks the app's callback interfaces.
 */
public interface Callback {
}
