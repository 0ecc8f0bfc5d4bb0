/*
 * String checks in which null, empty and the literal text null all count as empty.
 */
package com.ralnolio.familyhealth.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * 只含中文、字母、数字
     */
    public static boolean isRegularChars(String str) {
        return str != null && str.matches("[\\u4e00-\\u9fa5a-zA-Z0-9]+");
    }

    /**
     * 名称：1-16 位中文、字母、数字
     */
    public static boolean isValidName(String name) {
        // Length is checked after trimming: " 张三 " trims to 2 characters and passes, while 17 or
        // more characters fail.
        return !isEmpty(name) && name.trim().length() <= 16 && isRegularChars(name.trim());
    }
}
