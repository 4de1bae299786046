/*
 * Holds a banner picture's title and the server file id the picture is loaded by.
 */
package com.pridevio.common;

/**
 * One picture of the home banner.
 */
public class BannerInfo {
    public String title;
    /** File id of the picture on the server. */
    public int imageId;
}
