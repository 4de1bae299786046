/*
 * Mutable, serializable carrier of one print picture's width, height and saved path, filled field
 * by field through setters.
 */
package com.pridevio.model;

import java.io.Serializable;

/**
 * A picture to print: its size and where it is saved (without its ".jpg").
 */
public class PrintDataInfo implements Serializable {
    /**
     * Width and height stay zero until their setters are called, and the setters do not check the
     * values.
     */
    private int width;
    private int height;
    private String topicBitmapPath;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTopicBitmapPath() {
        return topicBitmapPath;
    }

    public void setTopicBitmapPath(String topicBitmapPath) {
        this.topicBitmapPath = topicBitmapPath;
    }
}
