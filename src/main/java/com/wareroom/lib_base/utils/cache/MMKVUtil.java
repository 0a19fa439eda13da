/*
 * Persists login details, the agreement flag and a skipped version number in one private
 * SharedPreferences file named "mmkv", behind static getters and setters. Every access goes
 * through sp(), so init must run once before any other call. Writes use apply, which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.wareroom.lib_base.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's small key-value store (kept in SharedPreferences). init(Context) must run first. */
public final class MMKVUtil {
    private static final String TOKEN = "token";
    private static final String PHONE = "phone";
    private static final String AVATAR = "avatar";
    private static final String NICK_NAME = "nick_name";
    private static final String SHOW_AGREE = "is_show_agree";
    private static final String IGNORE_VERSION = "ignore_version";
    /**
     * Set only by init. It is taken from the application context, so this static field keeps no
     * activity alive.
     */
    private static SharedPreferences sp;

    private MMKVUtil() {
    }

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        if (sp == null) throw new IllegalStateException("MMKVUtil.init(Context) has not been called");
        return sp;
    }

    public static boolean getIsShowAgree() {
        return sp().getBoolean(SHOW_AGREE, false);
    }

    public static void saveIsShowAgree(boolean value) {
        sp().edit().putBoolean(SHOW_AGREE, value).apply();
    }

    public static String getToken() {
        // Returns null when no token has been saved, whereas getPhone defaults to an empty string
        // instead.
        return sp().getString(TOKEN, null);
    }

    public static void saveToken(String token) {
        sp().edit().putString(TOKEN, token).apply();
    }

    public static String getPhone() {
        return sp().getString(PHONE, "");
    }

    public static void savePhone(String phone) {
        sp().edit().putString(PHONE, phone).apply();
    }

    public static String getAvatar() {
        return sp().getString(AVATAR, null);
    }

    public static void saveAvatar(String avatar) {
        sp().edit().putString(AVATAR, avatar).apply();
    }

    public static String getNickName() {
        return sp().getString(NICK_NAME, null);
    }

    public static void saveNickName(String nickName) {
        sp().edit().putString(NICK_NAME, nickName).apply();
    }

    public static int getIgnoreVersion() {
        // Returns 0 when no version has been saved.
        return sp().getInt(IGNORE_VERSION, 0);
    }

    public static void saveIgnoreVersion(int version) {
        sp().edit().putInt(IGNORE_VERSION, version).apply();
    }

    /** Forgets the signed-in user: token, phone, avatar and nickname. */
    public static void clearUser() {
        // One editor and one apply, so all four keys are removed together.
        sp().edit().remove(TOKEN).remove(PHONE).remove(AVATAR).remove(NICK_NAME).apply();
    }
}
