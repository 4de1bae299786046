/*
 * Single-method interface for being told that an operation has completed.
 */
package com.pridevio.common;

public interface Refreshable {

    void onComplete();
}
