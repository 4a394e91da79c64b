/*
 * Wraps a string in a SpannableString with styling spans over a character range, or over the first
 * match of a target: a foreground colour, a colour plus an absolute pixel size, or an underline.
 * Each call starts from the plain text, so styles from separate calls do not combine.
 */
package com.elraren.didi.app.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

/**
 * 文字局部样式（颜色、大小、下划线）
 */
public class TextViewUtil {

    /**
     * 给[start,end)的文字设置颜色，color形如"#rrggbb"
     */
    public static SpannableString setForegroundColorSpan(String text, int start, int end, String color) {
        SpannableString ss = new SpannableString(text);
        // Color.parseColor throws IllegalArgumentException for an unknown colour string, and
        // setSpan throws unless 0 <= start <= end <= length; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge outside the span.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 给text中第一次出现的target设置颜色；target为null或找不到时原样返回
     */
    public static CharSequence setForegroundColorSpan(String text, String target, int color) {
        SpannableString ss = new SpannableString(text);
        if (target == null) {
            return ss;
        }
        // Only the first occurrence is coloured: in Total 12, pay 12 with target 12, only
        // characters 6 to 8 take the colour.
        int start = text.indexOf(target);
        if (start < 0) {
            return ss;
        }
        ss.setSpan(new ForegroundColorSpan(color), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 给[start,end)的文字设置颜色和大小（像素）
     */
    public static SpannableString setForegroundColorSpanAndSize(String text, int start, int end, String color,
            int size) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan(size) without the dip flag reads size as pixels, so an sp value must be
        // converted first, for example with ResourceUtils.sp2px.
        ss.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 给[start,end)的文字加下划线
     */
    public static SpannableString setUnderLineSpan(String text, int start, int end) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
