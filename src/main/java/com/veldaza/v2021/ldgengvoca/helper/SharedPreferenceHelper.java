/*
 * Every read and write goes through the one private preferences file named by PREFS_NAME. Loads
 * return defaultValue when the key is absent. The saves use apply(), which writes to disk in the
 * background, while a later load from the same file already sees the new value.
 */
package com.veldaza.v2021.ldgengvoca.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 설정 값을 하나의 SharedPreferences 파일에 저장하고 읽는다.
 */
public class SharedPreferenceHelper {
    private static final String PREFS_NAME = "ldgengvoca.pref";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean loadBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int loadInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }
}
