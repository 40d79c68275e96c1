package com.jallafen.android.common.utils;

public class MathUtils {

    /**
     * True for a non-null value above 0.
     */
    public static boolean isPositiveNumber(Long number) {
        return number != null && number > 0;
    }
}
