/*
 * Scales a bitmap with separate x and y factors in a matrix and copies it through createBitmap
 * with filtering on, so the aspect ratio is not kept; for example, 200x100 to 50x50 scales by 0.25
 * and 0.5.
 */
package com.landicorp.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

    /**
     * Scales the bitmap to exactly newWidth x newHeight.
     */
    public static Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / bm.getWidth(), (float) newHeight / bm.getHeight());
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
}
