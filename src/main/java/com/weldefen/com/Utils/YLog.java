/*
 * Wraps android.util.Log under one fixed tag. Each message is prefixed with the simple class name,
 * method name and line number of whoever called the public YLog method. in and out append entry
 * and exit markers so call flow can be traced at verbose level.
 */
package com.weldefen.com.Utils;

import android.util.Log;

import java.util.regex.Pattern;

public class YLog {
    private static final String EMPTY = "";
    private static final Pattern PACKAGE_PATTERN = Pattern.compile(".*\\.");
    private static final String TAG = "WeldefenVideo";
    private static final String ENTER_TAG = "[IN]";
    private static final String EXIT_TAG = "[OUT]";

    private static String outLog(String s) {
        String res = EMPTY;
        // Frame 0 is outLog, frame 1 the public YLog method, and frame 2 its caller. That holds
        // only while outLog is called directly from a public method here.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        // With too short a stack the result is the empty string, so the message text is dropped
        // too.
        if (elements.length > 2) {
            // The greedy pattern strips everything up to the last dot, so "a.b.Foo$1" becomes
            // "Foo$1".
            String className = PACKAGE_PATTERN.matcher(elements[2].getClassName()).replaceAll(EMPTY);
            res = className + "." + elements[2].getMethodName() + "(" + elements[2].getLineNumber() + "):" + s;
        }
        return res;
    }

    public static final void in() {
        Log.v(TAG, outLog(ENTER_TAG));
    }

    public static final void in(String s) {
        Log.v(TAG, outLog(s + ENTER_TAG));
    }

    public static final void out() {
        Log.v(TAG, outLog(EXIT_TAG));
    }

    public static final void out(String s) {
        Log.v(TAG, outLog(s + EXIT_TAG));
    }

    public static final void debug(String s) {
        Log.d(TAG, outLog(s));
    }

    public static final void info() {
        Log.i(TAG, outLog(EMPTY));
    }

    public static final void info(String s) {
        Log.i(TAG, outLog(s));
    }

    public static final void warning(String s) {
        Log.w(TAG, outLog(s));
    }

    public static final void warning(String s, Throwable throwable) {
        Log.w(TAG, outLog(s), throwable);
    }

    public static final void error(String s) {
        Log.e(TAG, outLog(s));
    }

    public static final void error(String s, Throwable throwable) {
        Log.e(TAG, outLog(s), throwable);
    }
}
