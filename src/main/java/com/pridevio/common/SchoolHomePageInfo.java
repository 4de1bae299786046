/*
 * Plain record of a school's home page. The gallery and video fields each hold mixed kinds of
 * value, so a reader must tell them apart by their form.
 */
package com.pridevio.common;

/**
 * A school's home page: its contacts and introduction, gallery (file ids or URLs, comma-joined),
 * cover (a file id, 0 for none) and video (an online video id of letters and digits, or a path on
 * the device).
 */
public class SchoolHomePageInfo {
    public int schoolId;
    public String name;
    public String phoneNumber;
    public String address;
    public String introductions;
    public String imageIdsOrUrls;
    public int cover;
    public String video;
}
