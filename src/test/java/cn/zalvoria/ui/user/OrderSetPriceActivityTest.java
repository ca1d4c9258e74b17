/*
 * Tests the price-setting screen for one day: loading that day's three slot prices, refusing empty
 * input, and saving a price for every day of the month on the checked weekday, then checking that
 * the month calendar shows it. Requests are observed through the list sent() records, and
 * savedDates pulls the date[i] parameters out of the save requests. MONTH and the calendar helpers
 * come from OrderSetUpActivityTest, so both classes read days of the same current month.
 */
package cn.zalvoria.ui.user;

import static cn.zalvoria.ui.user.OrderSetUpActivityTest.MONTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
public class OrderSetPriceActivityTest extends BackendTestCase {
    /**
     * The seven weekday check boxes in layout order; the tests compare their tags with ISO date
     * strings.
     */
    static final int[] WEEK = {R.id.chk_1, R.id.chk_2, R.id.chk_3, R.id.chk_4, R.id.chk_5, R.id.chk_6, R.id.chk_7};

    static Date date(LocalDate day) {
        // Midnight of the day in the default time zone, as a plain Date.
        return new Date(java.sql.Date.valueOf(day).getTime());
    }

    static OrderSetPriceActivity start(LocalDate day) {
        cacheSeedExpert();
        return Robolectric.buildActivity(OrderSetPriceActivity.class, OrderSetPriceActivity.newIntent(date(day))).setup().get();
    }

    static String text(OrderSetPriceActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** The date[i] values of the save requests sent since the recording began. */
    static List<String> savedDates(List<String> sent) {
        List<String> dates = new ArrayList<>();
        for (String request : sent) {
            if (!request.contains("save-service-date")) continue;
            // Parameters are taken after the question mark; each pair is decoded only for the
            // check, since the brackets in date[0] go out percent-encoded, while the value is kept
            // as sent.
            for (String kv : request.substring(request.indexOf('?') + 1).split("&")) {
                if (Uri.decode(kv).startsWith("date[")) dates.add(kv.substring(kv.indexOf('=') + 1));
            }
        }
        return dates;
    }

    @Test
    public void loadsTheDaysPricesAndShowsTheSuggestion() {
        OrderSetPriceActivity a = start(MONTH.atDay(8));
        // The day's prices arrive by request, so the wait is on the morning field.
        waitFor(() -> "200".equals(text(a, R.id.et_am_price)));
        assertEquals("300", text(a, R.id.et_pm_price));
        assertEquals("150", text(a, R.id.et_night_price));
        a.findViewById(R.id.ig_suggest).performClick();
        assertTrue(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void anEmptyReplyLeavesThePricesBlank() throws IOException {
        List<String> sent = sent("get-service-date");
        emptyReplyTo("get-service-date", () -> {
            OrderSetPriceActivity a = start(MONTH.atDay(8));
            // Once the request has gone out, the empty reply must leave the fields blank rather
            // than fail.
            waitFor(() -> !sent.isEmpty());
            assertEquals("", text(a, R.id.et_am_price));
        });
    }

    @Test
    public void savesPricesForTheCheckedWeekdayOncePerDateAndTheMonthShowsThem() {
        List<String> sent = sent("");
        LocalDate day = MONTH.atDay(10);
        OrderSetPriceActivity a = start(day);
        for (int id : WEEK) {
            CheckBox chk = a.findViewById(id);
            // Leaves only the box whose tag is the chosen day checked, whatever state the others
            // started in.
            chk.setChecked(day.toString().equals(chk.getTag()));
        }
        ((EditText) a.findViewById(R.id.et_am_price)).setText("180");
        ((CheckBox) a.findViewById(R.id.chk_10)).setChecked(true);
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);

        List<String> expected = new ArrayList<>();
        // Every day of the month on the chosen day's weekday: from day 10 that is 3, 10, 17, 24
        // and 31 where the month is long enough. Sorting before comparing still catches a date
        // sent twice.
        for (int d = 3; d <= MONTH.lengthOfMonth(); d += 7) expected.add(MONTH.atDay(d).toString());
        assertEquals(expected, savedDates(sent).stream().sorted().collect(Collectors.toList()));

        OrderSetUpActivity month = OrderSetUpActivityTest.start();
        // The month calendar then shows the new morning price on each of those days and nothing on
        // the day after the first.
        waitFor(() -> "¥180".equals(OrderSetUpActivityTest.mark(month, MONTH.atDay(3))));
        for (String d : expected) assertEquals("¥180", OrderSetUpActivityTest.mark(month, LocalDate.parse(d)));
        assertEquals("", OrderSetUpActivityTest.mark(month, MONTH.atDay(4)));
    }

    @Test
    public void aBlankPriceOrNoWeekdayIsRefused() {
        List<String> sent = sent("");
        OrderSetPriceActivity a = start(MONTH.atDay(12));
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_save).performClick();
        // No weekday checked is refused first; a price of only spaces counts as blank, so the
        // second save is refused too and no save request goes out.
        assertEquals("请选择每周接单的日子", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.chk_3)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_pm_price)).setText("  ");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("至少输入一个时段的价格", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertTrue(savedDates(sent).isEmpty());
        assertFalse(sent.stream().anyMatch(s -> s.contains("save-service-date")));
    }

    @Test
    public void theWeekRunsFromMondayToTheSundayItEndsWith() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // dateToWeek gives Monday to Sunday of the week holding the date: a Sunday maps to the
        // Monday six days earlier, and a Wednesday in that week gives the same bounds.
        List<Date> fromSunday = OrderSetPriceActivity.dateToWeek(date(LocalDate.of(2026, 3, 8)));
        assertEquals("2026-03-02", f.format(fromSunday.get(0)));
        assertEquals("2026-03-08", f.format(fromSunday.get(6)));
        List<Date> fromWednesday = OrderSetPriceActivity.dateToWeek(date(LocalDate.of(2026, 3, 4)));
        assertEquals("2026-03-02", f.format(fromWednesday.get(0)));
        assertEquals("2026-03-08", f.format(fromWednesday.get(6)));
    }
}
