/*
 * Formats BigDecimal, double and String amounts through one BigDecimal path that rounds half up to
 * two places.
 */
package com.wareroom.lib_base.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Money as a plain two-decimal string, e.g. "12.50". */
public final class NumberUtils {
    private NumberUtils() {
    }

    public static String formatMoney(BigDecimal value) {
        // For example, 2.345 becomes "2.35", and toPlainString keeps large values out of exponent
        // notation.
        return (value == null ? BigDecimal.ZERO : value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatMoney(double value) {
        return formatMoney(BigDecimal.valueOf(value));
    }

    /** Unparsable text (null, "", ".", letters) counts as 0. */
    public static String formatMoney(String value) {
        try {
            return formatMoney(new BigDecimal(value.trim()));
        } catch (RuntimeException e) {
            return formatMoney((BigDecimal) null);
        }
    }
}
