/*
 * Hands the work to BitmapFileUtils.saveBitmap, so dir must end with a separator; a failure comes
 * out as an IOException, never as false.
 */
package com.pridevio.utils;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Saves pictures under a folder and a name, as dir + name + ".jpg".
 */
public class BitmapFileUtils2 {

    public static boolean saveBitmap(String dir, String name, Bitmap bitmap) throws IOException {
        BitmapFileUtils.saveBitmap(dir + name + ".jpg", bitmap);
        return true;
    }
}
