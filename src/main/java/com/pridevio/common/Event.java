/*
 * Holds the app's folder paths as static fields, which stay null until init runs with a Context.
 * init builds every path by string joining only, so no folder is created here. Several names share
 * one folder: IMAGE_DIR and CACHE_DIR equal TOPIC_DIR. Most paths lie under the cache folder,
 * which Android may empty, while IMAGE_CACHE_DIR and PRINT_BOX_DIR lie under the files folder. The
 * two enums name the modes of the analysis charts.
 */
package com.pridevio.common;

import android.content.Context;
import android.os.Environment;

/**
 * The app's folders on the device, set by init when the app starts; each path ends with "/", as
 * file names are appended to it. TOPIC_DIR holds the topics' pictures (the image loader's disk
 * cache, each picture under the encoded name of its key) and their voice notes.
 */
public class Event {
    public static String TOPIC_DIR;
    public static String IMAGE_DIR;
    /**
     * The pictures kept until they are sent: the head pictures and the photographed topics'
     * pictures, with the app's files, apart from the caches that the screens empty.
     */
    public static String IMAGE_CACHE_DIR;
    public static String BACKUP_IMAGE_DIR;
    /** Where the lists keep the topics' pictures and voice notes: the same folder. */
    public static String CACHE_DIR;
    public static String PRINT_IMAGE_PATH;
    /** The pages printed before, kept with the app's files. */
    public static String PRINT_BOX_DIR;
    public static String TEMP_DIR;
    public static String SHARE_DIR;
    public static String SECRET_CACHE_DIR;
    public static String PICTURE_SAVE_DIR;

    /** The span of time of each point of the analysis charts: a day of a week or month, or a month of a year. */
    public enum AnalysisMode {
        Week, Month, Year
    }

    /** What the analysis charts count. */
    public enum AnalysisMenuMode {
        TOPIC, SELFEXAM, INVATEEXAM
    }

    /**
     * Must run before any path is read; calling it again recomputes the same values from the
     * context.
     */
    public static void init(Context context) {
        String cache = context.getCacheDir() + "/";
        TOPIC_DIR = cache + "topic/";
        IMAGE_DIR = TOPIC_DIR;
        IMAGE_CACHE_DIR = context.getFilesDir() + "/images/";
        BACKUP_IMAGE_DIR = cache + "backup/";
        CACHE_DIR = TOPIC_DIR;
        PRINT_IMAGE_PATH = cache + "print/";
        PRINT_BOX_DIR = context.getFilesDir() + "/printbox/";
        TEMP_DIR = cache + "temp/";
        SHARE_DIR = cache + "share/";
        SECRET_CACHE_DIR = cache + "secret/";
        // Unlike the rest, this lies on external storage, in the app's own pictures folder.
        PICTURE_SAVE_DIR = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
    }
}
