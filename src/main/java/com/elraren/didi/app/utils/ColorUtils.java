/*
 * Builds a color filter that paints every pixel one fixed color while keeping that pixel's own
 * alpha, so a shape or icon can be tinted solid.
 */
package com.elraren.didi.app.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils {
    public static ColorFilter getColorFilter(int color){
        int red = (0xff0000 & color)/0xffff;
        int green = (0x00ff00 & color)/0xff;
        int blue = 0x0000ff & color;

        // The first three rows zero out the input red, green and blue and add the constant
        // channel; the last row passes alpha through unchanged.
        float[] f = new float[] { 0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0 };

        ColorMatrixColorFilter colorFilter= new ColorMatrixColorFilter(f);
        return colorFilter;
    }

}
