/*
 * Writes debug, error and info messages to the Android log under the tag "devlog", and all of them
 * are suppressed when DEBUG_ENABLE is false.
 */
package com.garrobex.xutils3lib.tools;

/**打印日志类
 */
public class UtilLog {

    public static final String TAG = "devlog";
    public static boolean DEBUG_ENABLE = true;

    public static void d(Object o) {
        if (DEBUG_ENABLE)
            android.util.Log.d(TAG, "msg:" + o);
    }

    public static void e(Object o) {
        if (DEBUG_ENABLE)
            android.util.Log.e(TAG, "msg:" + o);
    }

    /**
     * These overloads log o.toString(), so a null o throws, while the single-argument forms print
     * "msg:null"; the message always goes under UtilLog.TAG.
     */
    public static void i(String TAG, Object o) {
        if (DEBUG_ENABLE)
            android.util.Log.i(UtilLog.TAG, o.toString());
    }

    public static void d(String TAG, Object o) {
        if (DEBUG_ENABLE)
            android.util.Log.d(UtilLog.TAG, o.toString());
    }

    public static void e(String TAG, Object o) {
        if (DEBUG_ENABLE)
            android.util.Log.e(UtilLog.TAG, o.toString());
    }

}
