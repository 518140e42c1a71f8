/*
 * All five level methods have empty bodies, so every call drops its tag and message and writes
 * nothing.
 */
package com.calsator.dss.utils;

public class LogUtil {

    public static void v(String tag, String msg) {
    }
    public static void d(String tag, String msg) {
    }
    public static void i(String tag, String msg) {
    }
    public static void w(String tag, String msg) {
    }
    public static void e(String tag, String msg) {
    }
}
