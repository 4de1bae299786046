/*
 * Callback variant that reports a chosen position to its implementer.
 */
package com.pridevio.common;

public interface IndexCallback extends Callback {
    void onItemSelected(int position);
}
