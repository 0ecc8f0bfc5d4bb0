/*
 * Null and emptiness checks for collections and arbitrary values; the overload that runs is picked
 * from the argument's static type.
 */
package com.ralnolio.familyhealth.utils;

import java.util.Collection;

public class ValidateUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * null，或字符串为空
     */
    public static boolean isEmpty(Object value) {
        return !isNotEmpty(value);
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean hasValue(Object value) {
        return isNotEmpty(value);
    }

    /**
     * 非 null，字符串还须非空
     */
    public static boolean isNotEmpty(Object value) {
        if (value instanceof String) {
            return !StringUtils.isEmpty((String) value);
        }
        // Only strings get a content check: an empty list passed as Object still counts as not
        // empty.
        return value != null;
    }
}
