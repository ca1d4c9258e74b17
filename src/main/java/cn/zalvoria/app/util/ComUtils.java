/*
 * Builds random alphanumeric strings and checks the format of a mainland mobile number.
 */
package cn.zalvoria.app.util;

import java.security.SecureRandom;

public class ComUtils {
    private static final String ALPHAMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 随机字母数字串，用作文件名 */
    public static String getRandomAlphamericStr(int len) {
        StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Each character is drawn uniformly from the 62 alphameric characters using
            // SecureRandom.
            builder.append(ALPHAMERIC.charAt(RANDOM.nextInt(ALPHAMERIC.length())));
        }
        return builder.toString();
    }

    /** 中国大陆手机号：1 开头的 11 位数字，第二位 3-9 */
    public static boolean isMobileNo(String mobiles) {
        // matches requires the whole string to fit, so surrounding spaces or a +86 prefix fail;
        // null gives false.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }
}
