/*
 * The store keeps tags per subject and pupil, replacing that whole set on each save and reading it
 * back in saved order.
 */
package com.pridevio.common;

/**
 * A tag a topic can carry, of one subject (category) and one pupil (categoryUsername). tagTypeId
 * tells the group: "9" source, "10" topic type, "11" the pupil's own tags, "12" error analysis.
 */
public class TagInfo {
    public String category;
    public String categoryUsername;
    public String tagTypeId;
    public String topicTag;
}
