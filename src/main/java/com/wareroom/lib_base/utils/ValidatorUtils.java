package com.wareroom.lib_base.utils;

public final class ValidatorUtils {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    private ValidatorUtils() {
    }

    /** An 11-digit mainland mobile number, 13x-19x. */
    public static boolean isMobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /** 6 to 20 letters or digits. */
    public static boolean isPassword(String s) {
        return s != null && s.matches("[0-9A-Za-z]{6,20}");
    }

    public static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }

    /** A mainland id card number: 18 characters with a valid check character, or the old 15 digits. */
    public static boolean isIDCard(String s) {
        if (s == null) return false;
        if (s.matches("\\d{15}")) return true;
        if (!s.matches("\\d{17}[0-9Xx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        return Character.toUpperCase(s.charAt(17)) == ID_CHECK.charAt(sum % 11);
    }
}
