/*
 * A micro course's texts and the file ids of its cover, video and teacher's head picture; it is
 * Serializable so that it can travel inside a serialized topic.
 */
package com.pridevio.common;

import java.io.Serializable;

public class MicroCourseInfo implements Serializable {
    public int courseId;
    /** File id of the teacher's head picture. */
    public String headUrlId;
    /** File id of the cover picture. */
    public String coverId;
    public String title;
    public String description;
    /** File id of the video. */
    public String videoId;
}
