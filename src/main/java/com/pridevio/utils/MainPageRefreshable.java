package com.pridevio.utils;

/**
 * Marks the parts of the home page that are rebuilt when its data changes.
 */
public interface MainPageRefreshable {
}
