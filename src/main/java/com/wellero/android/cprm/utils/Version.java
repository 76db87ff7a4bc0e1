package com.wellero.android.cprm.utils;

/**
 * Compares dotted version names part by part as numbers: "51" is older than "120.0.6099.144".
 */
public class Version {

    /** -1 when a is older than b, 1 when newer, 0 when equal; a missing part counts as 0. */
    public static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? number(left[i]) : 0;
            long r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
