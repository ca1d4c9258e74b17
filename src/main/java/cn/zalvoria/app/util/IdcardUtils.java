/*
 * Checks a mainland resident ID number's format, birth date and, for 18-digit numbers, its check
 * character.
 */
package cn.zalvoria.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号校验：18 位（出生日期 + ISO 7064 MOD 11-2 校验码）或 15 位旧号（出生日期）
 */
public class IdcardUtils {

    public static boolean validateCard(String idCard) {
        // null becomes an empty string, which matches neither pattern; uppercasing lets a
        // lowercase x check character pass.
        String card = idCard == null ? "" : idCard.trim().toUpperCase(Locale.US);
        // 15-digit numbers carry a two-digit year at positions 6 to 11, which is read as 19xx;
        // they have no check character.
        if (card.matches("\\d{15}")) return isBirthday("19" + card.substring(6, 12));
        if (!card.matches("\\d{17}[0-9X]") || !isBirthday(card.substring(6, 14))) return false;
        int sum = 0;
        // The weight at position i is 2^(17-i) mod 11, for example 7 for the first digit and 2 for
        // the seventeenth.
        for (int i = 0; i < 17; i++) sum += (card.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        // sum % 11 indexes the check table; for example, a remainder of 2 requires X.
        return card.charAt(17) == "10X98765432".charAt(sum % 11);
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // String comparison: any eight-digit date starting 1900 or later sorts after "1900",
            // and dates after today are rejected.
            return yyyyMMdd.compareTo("1900") > 0 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
