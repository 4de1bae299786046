/*
 * Every merge overload stacks its bitmaps from top to bottom through stack, whatever mode or
 * context it gets. fillBackground paints an existing bitmap white in place.
 */
package com.pridevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Joins pictures into one (mode 1: one below the other, on white, as wide as the widest).
 */
public class BitmapMerger {

    public static Bitmap merge(int mode, Bitmap first, Bitmap second) {
        return stack(first, second);
    }

    public static Bitmap merge(int mode, Bitmap first, Bitmap second, Context context) {
        return stack(first, second);
    }

    public static Bitmap merge(int mode, Bitmap first, Bitmap second, Bitmap third) {
        return stack(first, second, third);
    }

    /** Paints bitmap white and hands it back. */
    public static Bitmap fillBackground(Bitmap bitmap) {
        new Canvas(bitmap).drawColor(Color.WHITE);
        return bitmap;
    }

    /**
     * The width is that of the widest part and the height is the sum: parts of 300×100 and 200×50
     * give 300×150. Each part is drawn at the left edge, so a narrower part leaves white to its
     * right. The input bitmaps are not recycled.
     */
    private static Bitmap stack(Bitmap... parts) {
        int width = 0;
        int height = 0;
        for (Bitmap part : parts) {
            width = Math.max(width, part.getWidth());
            height += part.getHeight();
        }
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Bitmap part : parts) {
            canvas.drawBitmap(part, 0, top, null);
            top += part.getHeight();
        }
        return merged;
    }
}
