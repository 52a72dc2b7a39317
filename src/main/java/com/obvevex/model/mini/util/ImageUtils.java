/*
 * Helpers for turning a photo upright and resizing it. readOrientation gives the angle from the
 * file's EXIF data, and rotate applies that angle to a decoded bitmap.
 */
package com.obvevex.model.mini.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Orientation, rotation and scaling of bitmaps.
 */
public class ImageUtils {
    /** Clockwise rotation (0, 90, 180 or 270) the image's EXIF tag asks for; 0 when unreadable. */
    public static int readOrientation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bitmap turned clockwise by degrees; the same bitmap when there is nothing to turn. */
    public static Bitmap rotate(Bitmap bitmap, int degrees, boolean recycleOld) {
        // Any multiple of 360, including 0, -360 and 720, returns the input object itself. In that
        // case it is not recycled even when recycleOld is true.
        if (degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on. For 90 or 270 degrees, width and height swap, so a 40x60 bitmap becomes
        // 60x40.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        // createBitmap may hand back the source itself, and recycling it then would destroy the
        // result.
        if (recycleOld && rotated != bitmap) bitmap.recycle();
        return rotated;
    }

    /**
     * Width and height are set independently, so the aspect ratio is not kept. The source bitmap
     * is left for the caller.
     */
    public static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
