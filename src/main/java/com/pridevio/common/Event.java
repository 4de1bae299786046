package com.pridevio.common;

import android.os.Environment;

import com.pridevio.activity.ClientApplication;

/**
 * The app's folders on the device; each path ends with "/", as file names are appended to it.
 * TOPIC_DIR holds the topics' pictures (the image loader's disk cache, each picture under the
 * encoded name of its key) and their voice notes.
 */
public class Event {
    private static final String CACHE = ClientApplication.getInstance().getCacheDir() + "/";

    public static final String TOPIC_DIR = CACHE + "topic/";
    public static final String IMAGE_DIR = TOPIC_DIR;
    public static final String BACKUP_IMAGE_DIR = CACHE + "backup/";
    /** Where the lists keep the topics' pictures and voice notes: the same folder. */
    public static final String CACHE_DIR = TOPIC_DIR;
    public static final String PRINT_IMAGE_PATH = CACHE + "print/";
    public static final String TEMP_DIR = CACHE + "temp/";
    public static final String SHARE_DIR = CACHE + "share/";
    public static final String SECRET_CACHE_DIR = CACHE + "secret/";
    public static final String PICTURE_SAVE_DIR = ClientApplication.getInstance()
            .getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
}
