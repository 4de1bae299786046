/*
 * Immutable pairing of a label and a count for LabeledValue; getSubtitle returns null.
 */
package com.pridevio.common;

public class ListItem implements LabeledValue {

    private int count;
    private String label;


    public ListItem(String label, int count) {
        this.label = label;
        this.count = count;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getCount() {
        return count;
    }


    @Override
    public String getSubtitle() {
        return null;
    }

}
