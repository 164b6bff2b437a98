/*
 * Static converters with no shared state. They format fen amounts as yuan, flatten org.json
 * objects into maps of string values, and format seconds as HH:MM:SS. They also split and join URL
 * query strings, turn a yyyy-MM-dd birth date into an age, and check mobile and landline numbers
 * by regex.
 */
package com.weldefen.com.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransformUtils {
    //多少分转成多少元，小数点后面两位
    public static String fen2yuan(String fen) {
        // Division happens in float, so amounts beyond about seven significant digits can lose
        // cents. "12345" gives "123.45".
        float f = Float.parseFloat(fen) / 100;
        return new DecimalFormat("0.00").format(f);
    }

    //多少分转成多少元，不留小数点
    public static String fen2yuan1(String fen) {
        float f = Float.parseFloat(fen) / 100;
        // DecimalFormat rounds half-even: "150" gives "2" and "250" gives "2".
        return new DecimalFormat("0").format(f);
    }

    public static String fen2yuan(double fen) {
        return new DecimalFormat("0.00").format(fen / 100.0);
    }

    public static List<Map<String, Object>> JSON2List(JSONArray jsonArray) {
        List<Map<String, Object>> listKey = new ArrayList<Map<String, Object>>();
        // An element that is not an object throws JSONException. That element is logged and
        // skipped, so the list can be shorter than the array.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(i);

                Map<String, Object> map = new HashMap<String, Object>();
                Iterator<String> ite = jsonObject.keys();

                while (ite.hasNext()) {
                    String key = ite.next();
                    // getString turns numbers and booleans into their text, so every map value is
                    // a String.
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                }
                listKey.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listKey;

    }

    public static Map<String, Object> JSON2Object(JSONObject jsonObject) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> ite = jsonObject.keys();

            while (ite.hasNext()) {
                String key = ite.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String second2HHMMSS(int second) {
        StringBuilder sb = new StringBuilder();
        // 3725 gives h=1, m=2, s=5, so the text is "01:02:05". Hours are not wrapped at 24, so
        // 90000 gives "25:00:00".
        int h = second / 3600;
        sb.append(h < 10 ? "0" + h + ":" : h + ":");
        int m = second % 3600 / 60;
        sb.append(m < 10 ? "0" + m + ":" : m + ":");
        int s = second % 3600 % 60;
        sb.append(s < 10 ? "0" + s : s + "");
        return sb.toString();
    }

    /**
     * 把url ?后面的字符串转成map
     */
    public static Map<String, Object> getUrlParams(String param) {
        Map<String, Object> map = new HashMap<String, Object>(0);
        // An empty string gives an empty map.
        if ("".equals(param)) {
            return map;
        }
        String[] params = param.split("&");
        for (String s : params) {
            // The limit of 2 keeps later '=' inside the value, so "a=b=c" maps a to "b=c". Pieces
            // without '=' are dropped, a repeated key keeps its last value, and nothing is
            // URL-decoded.
            String[] p = s.split("=", 2);
            if (p.length == 2) {
                map.put(p[0], p[1]);
            }
        }
        return map;
    }

    public static String getUrlParamsByMap(Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Pairs follow the map's iteration order and are not URL-encoded. The trailing '&' is then
        // removed, so an empty map gives "".
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue());
            sb.append("&");
        }
        String s = sb.toString();
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public static int date2age(String s) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format.parse(s);
            Calendar calendar = Calendar.getInstance();
            // A birth date after the current moment gives age 0, and so does a parse failure.
            if (calendar.getTime().before(date)) {
                return 0;
            }
            int yearNow = calendar.get(Calendar.YEAR);
            int monthNow = calendar.get(Calendar.MONTH);
            int dayNow = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTime(date);
            int yearBirth = calendar.get(Calendar.YEAR);
            int monthBirth = calendar.get(Calendar.MONTH);
            int dayBirth = calendar.get(Calendar.DAY_OF_MONTH);
            int age = yearNow - yearBirth;
            // The year difference is reduced by one when this year's birthday has not yet come.
            // That happens when the current month is earlier, or the month is the same and the
            // current day is earlier.
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    //monthNow==monthBirth
                    if (dayNow < dayBirth) {
                        age--;
                    }
                } else {
                    //monthNow<monthBirth
                    age--;
                }
            }
            return age;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //判断手机号是否合法，合法返回true
    public static boolean isMobile(String mobile) {
        // Matches exactly 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine digits.
        Pattern pattern = Pattern.compile("^[1][34578][0-9]{9}$");
        Matcher matcher = pattern.matcher(mobile);

        return matcher.matches();
    }

    //判断座机是否合法，合法返回true
    public static boolean isPhone(String phone) {
        //区号形式为：3位或者4位
        Pattern pattern1 = Pattern.compile("^[0][0-9]{2,3}-[0-9]{5,10}$");
        Pattern pattern2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");//直接是电话号码，但是首位不能为0

        // Length alone picks the pattern. Longer strings must be a 0-led 3–4 digit area code, a
        // hyphen and 5–10 digits; shorter ones must be 6–9 digits not starting with 0. A 10-digit
        // bare number therefore fails.
        if (phone.length() > 9) {//对于第一种号码
            Matcher matcher1 = pattern1.matcher(phone);
            return matcher1.matches();
        } else {//对于第二种号码
            Matcher matcher2 = pattern2.matcher(phone);
            return matcher2.matches();
        }
    }
}
