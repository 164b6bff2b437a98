/*
 * Unit tests pinning CommonUtils, TransformUtils and Transform: hashing, version comparison, date
 * parsing and differences, ages, money formatting, JSON and URL-parameter conversion, time
 * formatting, phone-number checks and YUV frame layout. Each test asserts concrete inputs and
 * outputs, so the expected values document each helper's contract.
 */
package com.weldefen.com.Utils;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UtilsTest {

    @Test
    public void md5IsUpperCaseHex() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CommonUtils.MD5("abc"));
    }

    @Test
    public void laterPartsCountOnlyWhenEarlierOnesAreEqual() {
        // Versions compare part by part from the left and the first differing part decides, so
        // 1.9.9 to 2.0.0 is an update, 1.2.3 to 1.1.9 is not, and equal versions are not.
        assertTrue(CommonUtils.hasVersionUpdate("1.2.3", "1.2.4"));
        assertTrue(CommonUtils.hasVersionUpdate("1.9.9", "2.0.0"));
        assertFalse(CommonUtils.hasVersionUpdate("2.0.0", "1.9.9"));
        assertFalse(CommonUtils.hasVersionUpdate("1.2.3", "1.1.9"));
        assertFalse(CommonUtils.hasVersionUpdate("1.2.3", "1.2.3"));
    }

    @Test
    public void datesParseDifferAndGiveAges() {
        Date d1 = CommonUtils.String2Date("2020-01-02 00:00:00", "yyyy-MM-dd HH:mm:ss");
        Date d2 = CommonUtils.String2Date("2020-01-01 12:00:00", "yyyy-MM-dd HH:mm:ss");
        // The dates are 12 hours apart, so "hour" gives 12, "day" truncates to 0, and any other
        // unit gives seconds: 12 × 3600 = 43200.
        assertEquals(12, CommonUtils.getDayDiff(d1, d2, "hour"));
        assertEquals(0, CommonUtils.getDayDiff(d1, d2, "day"));
        assertEquals(43200, CommonUtils.getDayDiff(d1, d2, "other"));
        // A string that does not parse gives the current time.
        assertTrue(Math.abs(CommonUtils.String2Date("nope", "yyyy").getTime() - System.currentTimeMillis()) < 5000);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // One day ahead and then thirty years back gives a birthday that falls tomorrow, so the
        // thirtieth year is not yet complete and the age is 29.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.YEAR, -30);
        assertEquals(29, TransformUtils.date2age(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())));
        assertEquals(30, TransformUtils.date2age((year - 30) + "-01-01"));
        assertEquals(0, TransformUtils.date2age((year + 1) + "-01-01"));
        assertEquals(0, TransformUtils.date2age("not a date"));
    }

    @Test
    public void fenBecomesYuan() {
        // Amounts are in fen, a hundredth of a yuan: 1234 becomes 12.34 from a string or a double,
        // and fen2yuan1 drops the fraction to give 12.
        assertEquals("12.34", TransformUtils.fen2yuan("1234"));
        assertEquals("12.34", TransformUtils.fen2yuan(1234.0));
        assertEquals("12", TransformUtils.fen2yuan1("1234"));
    }

    @Test
    public void jsonBecomesMapsOfStrings() throws Exception {
        List<Map<String, Object>> list = TransformUtils.JSON2List(new JSONArray("[{\"a\":1},{\"b\":\"x\"}]"));
        assertEquals(2, list.size());
        assertEquals("1", list.get(0).get("a"));
        assertEquals("x", list.get(1).get("b"));
        assertEquals("true", TransformUtils.JSON2Object(new JSONObject("{\"c\":true}")).get("c"));
    }

    @Test
    public void urlParamsRoundTrip() {
        // A pair without an equals sign is skipped, leaving two entries.
        Map<String, Object> map = TransformUtils.getUrlParams("a=1&b=2&broken");
        assertEquals(2, map.size());
        assertEquals("2", map.get("b"));
        assertTrue(TransformUtils.getUrlParams("").isEmpty());
        Map<String, Object> ordered = new LinkedHashMap<>();
        ordered.put("a", 1);
        ordered.put("b", "x");
        assertEquals("a=1&b=x", TransformUtils.getUrlParamsByMap(ordered));
        assertEquals("", TransformUtils.getUrlParamsByMap(null));
    }

    @Test
    public void secondsBecomeHHMMSS() {
        assertEquals("00:00:05", TransformUtils.second2HHMMSS(5));
        // 36061 seconds is 10 × 3600 + 60 + 1, and each field is zero-padded to two digits.
        assertEquals("10:01:01", TransformUtils.second2HHMMSS(36061));
    }

    @Test
    public void phoneNumbersAreChecked() {
        assertTrue(TransformUtils.isMobile("13812345678"));
        assertFalse(TransformUtils.isMobile("12812345678"));
        assertTrue(TransformUtils.isPhone("0755-12345678"));
        assertTrue(TransformUtils.isPhone("010-12345678"));
        assertFalse(TransformUtils.isPhone("0755_12345678"));
        assertTrue(TransformUtils.isPhone("12345678"));
        assertFalse(TransformUtils.isPhone("02345678"));
    }

    @Test
    public void yuyvBecomesI420() {
        // 2x2 frame, rows Y0 U Y1 V: Y plane, then U, then V
        byte[] yuyv = {1, 10, 2, 20, 3, 11, 4, 21};
        // For a 2×2 frame the four Y samples come first, then one U and one V for the whole block
        // taken from the first row, so 11 and 21 are dropped.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 10, 20}, Transform.YUYV2I420(yuyv, 2, 2));
        String[] s = {"y0", "u", "y1", "v", "y2", "u2", "y3", "v2"};
        assertArrayEquals(new String[]{"y0", "y1", "y2", "y3", "u", "v"}, Transform.YUYV2I420(s, 2, 2));
    }

    @Test
    public void yvuBecomesYuv() {
        // NV21 stores chroma as V then U after the Y plane; the conversion swaps each pair in
        // place, turning 9, 8 into 8, 9.
        byte[] nv21 = {1, 2, 3, 4, 9, 8};
        Transform.YVU2YUV(nv21, 2, 2);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 8, 9}, nv21);
    }
}
