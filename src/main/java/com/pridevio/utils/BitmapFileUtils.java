package com.pridevio.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures as files.
 */
public class BitmapFileUtils {

    /** Writes the picture as a JPEG at path, making its folder. */
    public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
