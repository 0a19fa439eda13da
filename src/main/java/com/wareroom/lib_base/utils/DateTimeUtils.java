package com.wareroom.lib_base.utils;

import java.util.Locale;

public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    /** Seconds left as "HH:mm:ss", with a "N天 " prefix from one day on; negative counts as 0. */
    public static String formatCountDownTime(long seconds) {
        long s = Math.max(seconds, 0);
        long days = s / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", s % 86400 / 3600, s % 3600 / 60, s % 60);
        return days > 0 ? days + "天 " + time : time;
    }
}
