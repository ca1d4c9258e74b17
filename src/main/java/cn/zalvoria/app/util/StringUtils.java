/*
 * Offers emptiness checks: isEmpty treats only null or zero length as empty, while the blank
 * checks delegate to StringUtil and also treat whitespace-only strings as empty.
 */
package cn.zalvoria.app.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return StringUtil.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
