/*
 * Reports whether a string is null or holds only the whitespace that String.trim strips.
 */
package cn.zalvoria.app.util;

public class StringUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
