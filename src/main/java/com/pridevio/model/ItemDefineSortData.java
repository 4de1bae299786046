/*
 * Immutable holder of one knowledge point: all values are fixed in the constructor and only read
 * back through the getters.
 */
package com.pridevio.model;

/**
 * A knowledge point of a subject: its id, its parent's id ("0" for a top one), its name and how
 * many of the pupil's topics it has.
 */
public class ItemDefineSortData implements IData {
    private final String id;
    private final String pid;
    private final String name;
    /**
     * Count of the pupil's topics under this point, fixed at construction.
     */
    private final int dataCount;

    public ItemDefineSortData(String id, String pid, String name, int dataCount) {
        this.id = id;
        this.pid = pid;
        this.name = name;
        this.dataCount = dataCount;
    }

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public int getDataCount() {
        return dataCount;
    }
}
