/*
 * Holds a class notice's title, text, class name and creation time.
 */
package com.pridevio.common;

/**
 * The latest notice of the pupil's class.
 */
public class PublicClassList {
    public String className;
    public String title;
    public String content;
    public long createTime;
}
