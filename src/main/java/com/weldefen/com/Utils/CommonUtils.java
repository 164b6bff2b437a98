/*
 * Provides static helpers with no shared state. They check whether an activity class is the base
 * of a running task, hash a string to uppercase hex MD5, compare dotted version strings, parse
 * date text, and turn the gap between two dates into whole units. MD5 hashes the UTF-8 bytes and
 * hands the digest to toHex for formatting.
 */
package com.weldefen.com.Utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtils {

    /**
     * 判断该activity是否为正在运行的任务的根activity
     */
    @SuppressWarnings("deprecation")
    private static boolean isExistMainActivity(Context context, Class<?> cls) {

        Intent intent = new Intent(context, cls);
        // resolveActivity returns null when no installed activity matches the intent, so the task
        // scan is skipped and the result stays false.
        ComponentName cmpname = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        if (cmpname != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only up to ten running tasks are inspected. On recent Android versions this
            // deprecated call returns only the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpname)) { // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public static String MD5(String s) {
        try {
            // The checked exceptions from getInstance and getBytes are rethrown as an unchecked
            // RuntimeException. Callers therefore never see a null hash.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] btInput = s.getBytes("utf-8");
            byte[] md = digest.digest(btInput);
            return toHex(md);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes first, masked after the shift because bytes are signed. For
            // example, 0xA7 (-89) shifts to 0xFA, masks to 0xA giving 'A', then the low nibble
            // gives '7'. The MD5 result is 32 uppercase characters.
            ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }

    /**
     * Compares major, minor and patch numerically, so "1.10.0" is newer than "1.2.9" because 10 >
     * 2 at the minor step. Both strings need at least three numeric dot-separated parts, otherwise
     * an exception is thrown. Equal versions return false.
     */
    public static boolean hasVersionUpdate(String oldVer, String newVer) {
        String[] oldStr = oldVer.split("\\.");
        String[] newStr = newVer.split("\\.");

        if (Integer.valueOf(newStr[0]) > Integer.valueOf(oldStr[0])) {
            return true;
        }
        if (Integer.valueOf(newStr[0]) < Integer.valueOf(oldStr[0])) {
            return false;
        }

        if (Integer.valueOf(newStr[1]) > Integer.valueOf(oldStr[1])) {
            return true;
        }
        if (Integer.valueOf(newStr[1]) < Integer.valueOf(oldStr[1])) {
            return false;
        }

        if (Integer.valueOf(newStr[2]) > Integer.valueOf(oldStr[2])) {
            return true;
        }

        return false;
    }

    public static Date String2Date(String strTime, String formatType) {
        // Starts as the current time, so on a ParseException the method returns "now" rather than
        // null.
        Date strtodate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        try {
            strtodate = formatter.parse(strTime);
            System.out.println(strtodate);
        } catch (ParseException e) {
        }
        return strtodate;
    }

    public static int getDayDiff(Date d1, Date d2, String type) {
        long m1 = d1.getTime();
        long m2 = d2.getTime();
        long divisor = 0;
        // The default case uses seconds, so an unknown type behaves like "second".
        switch (type) {
            case "second":
                divisor = 1000;
                break;
            case "hour":
                divisor = 1000 * 60 * 60;
                break;
            case "minute":
                divisor = 1000 * 60;
                break;
            case "day":
                divisor = 1000 * 60 * 60 * 24;
                break;
            default:
                divisor = 1000;
                break;
        }
        // The result is d1 minus d2, negative when d1 is earlier, and is truncated toward zero.
        // For example, a 90-minute gap with "hour" gives 5,400,000 / 3,600,000 = 1.
        return (int) ((m1 - m2) / divisor);
    }
}
