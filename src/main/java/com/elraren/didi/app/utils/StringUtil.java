/*
 * String helpers for requests, validation, masking and display. appendGetUrl builds a query whose
 * values pass through encode and which ends with the tokenSource and version pair read from
 * SystemPreferences; postParams copies a parameter map with nulls turned into empty strings;
 * getUrlParams splits a query back into a map. The remaining methods check phone numbers, emails
 * and passwords, mask contact details, filter characters and format timestamps and countdowns.
 */
package com.elraren.didi.app.utils;

import android.text.TextUtils;

import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 手机号：1开头的11位数字 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 邮箱 */
    private static final Pattern EMAIL = Pattern
            .compile("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** 只保留汉字、字母、数字和下划线 */
    private static final Pattern FILTER = Pattern.compile("[^a-zA-Z0-9_\u4e00-\u9fa5]");

    /**
     * 拼接GET地址：url?k=v&...，值按UTF-8编码，并带上tokenSource和version
     */
    public static String appendGetUrl(HashMap<String, String> params, String url) {
        StringBuilder sb = new StringBuilder(url);
        // A url that already has a query gets & so the new pairs extend it.
        sb.append(url.contains("?") ? "&" : "?");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append("=").append(encode(entry.getValue())).append("&");
            }
        }
        sb.append("tokenSource=__android__&version=")
                .append(encode(SystemPreferences.getString(HomeConfig.KEY_SET_VERSION_NAME)));
        return sb.toString();
    }

    /** POST的表单参数：与appendGetUrl相同，null当作空串 */
    public static Map<String, String> postParams(HashMap<String, String> params) {
        Map<String, String> form = new HashMap<>();
        // A null params throws NullPointerException here, and no tokenSource or version pair is
        // added.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return form;
    }

    /** UTF-8编码，null当作空串 */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so a space becomes + and é becomes %C3%A9.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 support is required of every Java platform, so this branch returns the raw
            // value only as a formal fallback.
            return value;
        }
    }

    /**
     * 解析查询串 k=v&k2=v2（值保持原样，不解码）
     */
    public static Map<String, String> getUrlParams(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf("=");
            // Only the first = splits, so a=b=c maps a to b=c; a pair without = maps to an empty
            // value, a pair starting with = becomes a key of its own, and a later duplicate key
            // wins: a=1&b&=2 gives a=1, b empty, =2 empty.
            if (index > 0) {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            } else if (pair.length() > 0) {
                map.put(pair, "");
            }
        }
        return map;
    }

    /**
     * 是否邮箱
     */
    public static boolean isEmail(String str) {
        return !TextUtils.isEmpty(str) && EMAIL.matcher(str).matches();
    }

    /**
     * 是否手机号
     */
    public static boolean isPhone(String str) {
        // Passes exactly 11 digits starting with 1 and then 3 to 9, such as 13812345678; spaces or
        // a country code fail.
        return !TextUtils.isEmpty(str) && PHONE.matcher(str).matches();
    }

    /**
     * 隐藏邮箱：保留@前的前两位，如 ab****@qq.com
     */
    public static String emilHide(String email) {
        int at = email.indexOf("@");
        if (at < 0) {
            return email;
        }
        String name = email.substring(0, at);
        String show = name.length() > 2 ? name.substring(0, 2) : name.substring(0, 1);
        return show + "****" + email.substring(at);
    }

    /**
     * 隐藏手机号：[start,end)换成starCount个*，如(3,7,4)得到138****1234
     */
    public static String phoneHide(String str, int start, int end, int starCount) {
        // Needs 0 <= start <= end <= length or substring throws, and starCount need not equal end
        // - start: 13812341234 with (3, 7, 4) keeps 138 and 1234 around ****.
        StringBuilder sb = new StringBuilder(str.substring(0, start));
        for (int i = 0; i < starCount; i++) {
            sb.append("*");
        }
        sb.append(str.substring(end));
        return sb.toString();
    }

    /**
     * 密码规则：8-20位，字母、数字、符号至少两种
     */
    public static boolean verifyPwd(String pwd) {
        if (pwd == null || pwd.length() < 8 || pwd.length() > 20) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        boolean symbol = false;
        // Characters fall into letters, digits or printable ASCII symbols (33 to 126); a space,
        // control character or any non-ASCII character rejects the password at once.
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else if (c > ' ' && c < 127) {
                symbol = true;
            } else {
                // 空格、汉字等不允许
                return false;
            }
        }
        int kinds = (letter ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0);
        // abcd1234 has two kinds and passes, abcdefgh has one and fails, and abc!1234 has all
        // three.
        return kinds >= 2;
    }

    /**
     * 去掉汉字、字母、数字和下划线以外的字符
     */
    public static String stringFilter(String str) {
        // Every character outside ASCII letters, digits, underscore and the CJK range U+4E00 to
        // U+9FA5 is deleted: a b-c_1! becomes abc_1; a null str throws.
        return FILTER.matcher(str).replaceAll("").trim();
    }

    /**
     * 格式化时间：time为毫秒时间戳字符串（与created_at的用法一致）；不是数字时原样返回
     */
    public static String formatTime(String time, String pattern) {
        // null or empty input gives an empty string, and text that Long.parseLong rejects, such as
        // abc, is returned unchanged.
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            return formatTime(Long.parseLong(time), pattern);
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * 格式化毫秒时间戳
     */
    public static String formatTime(long millis, String pattern) {
        // A new SimpleDateFormat is made on each call, so no formatter is shared between threads;
        // it uses the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * 倒计时文字：分:秒:百分秒，如 05:09:37
     */
    public static String getShowTime(long millisUntilFinished) {
        // For 309370 ms: 309370 / 60000 = 5 minutes, 9370 / 1000 = 9 seconds, 370 / 10 = 37
        // hundredths, so 05:09:37; minutes above 99 simply print more digits.
        long minutes = millisUntilFinished / 60000;
        long seconds = millisUntilFinished % 60000 / 1000;
        long hundredths = millisUntilFinished % 1000 / 10;
        return String.format("%02d:%02d:%02d", minutes, seconds, hundredths);
    }
}
