/*
 * Runs a picture through one combined color matrix: saturation goes up by 20%, then contrast goes
 * up by 10% around mid-gray. The result is always a new ARGB_8888 bitmap of the source's size.
 */
package com.obvevex.model.mini.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Touch-up of pictures placed on a face: slightly more saturation and contrast.
 */
public class BitmapEffects {
    /** A new bitmap of the same size drawn through the color matrix; the source is kept. */
    public static Bitmap apply(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1.2f);
        // t keeps mid-gray fixed. With c = 1.1, t = 128 * (1 - 1.1) = -12.8, so 128 maps to 128 *
        // 1.1 - 12.8 = 128. A value of 200 becomes 207.2, 50 becomes 42.2, and results are clamped
        // to 0..255.
        float c = 1.1f, t = 128 * (1 - c);
        // postConcat applies this contrast matrix after the saturation step. Its last row passes
        // alpha through unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0}));
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
