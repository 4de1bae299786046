/*
 * Stores and reads bitmaps in one folder, each file named by the hex MD5 of its key, so any key
 * maps to a 32-character file name. The folder starts as the app's cache directory plus a slash,
 * and setCacheDir can replace it. Every read and write joins the folder with encodeKey(key), so a
 * picture is found only with the same folder and key used to save it. Files are written as PNG and
 * read back with BitmapFactory.
 */
package com.pridevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Pictures kept in a folder of the device, each under the encoded name of its key.
 */
public class ImageCacheUtil {
    private String cacheDir;

    public ImageCacheUtil(Context context) {
        // The slash is added so that encoded names can be appended to the folder directly.
        cacheDir = context.getCacheDir() + "/";
    }

    public void setCacheDir(String dir) {
        // dir is used as given, so it must end with a separator for files to land inside it.
        cacheDir = dir;
    }

    public String getDirectory() {
        return cacheDir;
    }

    /** The cached picture of key, or null when there is none. */
    public Bitmap getBitmap(String key) {
        // decodeFile gives null both when the file is missing and when it cannot be decoded.
        return BitmapFactory.decodeFile(cacheDir + encodeKey(key));
    }

    /** Lets go of what the helper holds; the files stay. */
    public void release() {
    }

    /** Deletes the files in dir. */
    public static void clearDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles is null when dir is missing or is not a folder, and the loop condition covers
        // that; a subfolder is deleted only if it is empty.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * The file name of a key, on the device and on the server: the MD5 of the key, in hex.
     */
    public static String encodeKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, so a digest that starts with zero bytes still gives
            // 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shows the cached picture of key; false when there is none.
     */
    public boolean loadCachedImage(String key, ImageView imageView) {
        Bitmap bitmap = getBitmap(key);
        if (bitmap == null) {
            return false;
        }
        imageView.setImageBitmap(bitmap);
        return true;
    }

    public void saveBitmap(String key, Bitmap bitmap) throws IOException {
        new File(cacheDir).mkdirs();
        FileOutputStream out = new FileOutputStream(cacheDir + encodeKey(key));
        try {
            // PNG is lossless and ignores the quality value; the finally block closes the stream
            // even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
