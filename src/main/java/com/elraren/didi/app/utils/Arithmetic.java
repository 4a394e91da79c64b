/*
 * Multiplies and divides doubles through BigDecimal, so only the final conversion back to double
 * rounds.
 */
package com.elraren.didi.app.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算
 */
public class Arithmetic {

    /**
     * 精确的乘法运算
     */
    public static double mul(double v1, double v2) {
        // Double.toString gives the shortest decimal that round-trips, so 0.1 becomes exactly 0.1
        // rather than its long binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 除法运算，结果保留scale位小数（四舍五入）
     */
    public static double div(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // With scale 2, div(10, 3, 2) gives 3.33 and div(2, 3, 2) gives 0.67; a zero v2 makes
        // divide throw ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
