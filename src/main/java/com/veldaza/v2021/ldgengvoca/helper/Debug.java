/*
 * Writes an error-level message to the Android log.
 */
package com.veldaza.v2021.ldgengvoca.helper;

import android.util.Log;

/**
 * 로그 출력
 */
public class Debug {
    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }
}
