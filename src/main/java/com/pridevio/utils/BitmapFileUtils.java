/*
 * Static helpers for picture files: one writes a Bitmap as a JPEG, one tests whether a file
 * exists, and two copy files with java.nio. copyFile overwrites its target, while cacheFile copies
 * into the share folder only when no target is there yet.
 */
package com.pridevio.utils;

import android.graphics.Bitmap;

import com.pridevio.common.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Pictures as files.
 */
public class BitmapFileUtils {

    /** Writes the picture as a JPEG at path, making its folder. */
    public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        // getParentFile is null for a bare file name, so path must include a folder.
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        try {
            // Quality 90 of 100; the finally block closes the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** Copies the file at srcPath to dstPath, when there is one. */
    public static void copyFile(String srcPath, String dstPath) {
        // A missing source is skipped without a word, and copy errors are only logged, so the
        // caller gets no sign that nothing was copied.
        if (!new File(srcPath).exists()) {
            return;
        }
        try {
            Files.copy(new File(srcPath).toPath(), new File(dstPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies a cached picture to the share folder under fileName, once. */
    public static void cacheFile(String srcPath, String fileName) {
        File target = new File(Event.SHARE_DIR + fileName);
        // An existing target is kept, so a second call with the same fileName does nothing even if
        // the source has changed.
        if (!new File(srcPath).exists() || target.exists()) {
            return;
        }
        target.getParentFile().mkdirs();
        try {
            Files.copy(new File(srcPath).toPath(), target.toPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
