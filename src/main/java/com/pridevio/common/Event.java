package com.pridevio.common;

import com.pridevio.activity.ClientApplication;

/**
 * The app's folders on the device; each path ends with "/", as file names are appended to it.
 */
public class Event {
    public static final String SECRET_CACHE_DIR = ClientApplication.getInstance().getCacheDir() + "/secret/";
}
