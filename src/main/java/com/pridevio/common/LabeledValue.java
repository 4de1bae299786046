/*
 * Gives a menu or list row its three shown values.
 */
package com.pridevio.common;

/**
 * An item of a menu or list: its label, a count and a subtitle.
 */
public interface LabeledValue {
    String getLabel();

    int getCount();

    String getSubtitle();
}
