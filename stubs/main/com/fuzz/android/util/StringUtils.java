package com.fuzz.android.util;

import java.util.List;

/**
 * Stand-in for the outside utility library's StringUtils, which no registry serves: only the
 * members that this library calls.
 */
public class StringUtils {

    public static boolean stringNotNullOrEmpty(String string) {
        return string != null && string.length() > 0;
    }

    public static String join(List<String> strings, String separator) {
        return String.join(separator, strings);
    }
}
