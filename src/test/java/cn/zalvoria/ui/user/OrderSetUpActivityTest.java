/*
 * Checks the order calendar: the marks each day shows from the backend's prices and states, paging
 * to the previous month, the three slots of a selected day, and refusing a slot. The helpers find
 * a month's page in the infinite ViewPager, locate a day's cell in its GridView and read or click
 * it, idling the main looper because the pages are laid out by posted frames. MONTH is the current
 * month, so every test reads whatever the backend holds for it, and OrderSetPriceActivityTest
 * reuses these helpers.
 */
package cn.zalvoria.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Date;
import java.util.List;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
public class OrderSetUpActivityTest extends BackendTestCase {
    /**
     * Taken once when the class loads; tests in both classes address days through it.
     */
    static final YearMonth MONTH = YearMonth.now();

    /** The bodies of the requests the app has sent since the call, as they went out. */
    static OrderSetUpActivity start() {
        cacheSeedExpert();
        OrderSetUpActivity a = Robolectric.buildActivity(OrderSetUpActivity.class, OrderSetUpActivity.newIntent()).setup().get();
        // The calendar counts as ready only once the current month's page has been laid out.
        waitFor(() -> page(a, MONTH) != null);
        return a;
    }

    static LocalDate day(Date date) {
        // Converts a calendar item to its local date through java.sql.Date, which drops the time
        // of day.
        return new java.sql.Date(date.getTime()).toLocalDate();
    }

    /** The calendar's page of that month, once the frames that lay it out have run. */
    static GridView page(Activity a, YearMonth month) {
        // Idling 500 ms of main-looper time lets the pager lay out and the adapters fill; pages
        // without children yet are skipped and null comes back, so callers wait and ask again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager pager = a.findViewById(R.id.months_infinite_pager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            // the third week always lies in the page's own month
            if (page.getChildCount() > 0 && YearMonth.from(day((Date) page.getAdapter().getItem(14))).equals(month)) return page;
        }
        return null;
    }

    static int position(GridView grid, LocalDate day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are compared by local date; a day not on the page fails the test.
            if (day((Date) grid.getAdapter().getItem(i)).equals(day)) return i;
        }
        throw new AssertionError(day + " not shown");
    }

    static View cell(Activity a, LocalDate day) {
        GridView grid = page(a, YearMonth.from(day));
        // GridView children exist only for visible items, numbered from the first visible
        // position, so the adapter position is shifted by it.
        return grid.getChildAt(position(grid, day) - grid.getFirstVisiblePosition());
    }

    /** What the calendar shows under the day: the lowest open price, 有约 or 休. */
    static String mark(Activity a, LocalDate day) {
        return ((TextView) cell(a, day).findViewById(R.id.calendar_dot)).getText().toString();
    }

    static void select(Activity a, LocalDate day) {
        GridView grid = page(a, YearMonth.from(day));
        int pos = position(grid, day);
        // The click passes the adapter position as both position and id; the wait is then on the
        // header date, with zero-padded month and day, so day 8 of month 3 reads 03月08日.
        grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
        String shown = day.getYear() + "年" + String.format("%02d月%02d日", day.getMonthValue(), day.getDayOfMonth());
        waitFor(() -> shown.equals(text(a, R.id.tv_order_date)));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void monthShowsTheStoredPricesAndStates() {
        OrderSetUpActivity a = start();
        // The 15th's price mark comes from the backend, so it is the condition waited on; the
        // month header is not zero-padded, unlike the selected date.
        waitFor(() -> "¥240".equals(mark(a, MONTH.atDay(15))));
        assertEquals(MONTH.getYear() + "年" + MONTH.getMonthValue() + "月", text(a, R.id.calendar_month_year_textview));
        assertEquals("有约", mark(a, MONTH.atDay(8)));
        assertEquals("休", mark(a, MONTH.atDay(22)));
        assertEquals("", mark(a, MONTH.atDay(2)));
        // No day is selected yet, so the slot panel is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.lay_set).getVisibility());
    }

    @Test
    public void pagingBackShowsWhatTheBackendHoldsForThePreviousMonth() throws IOException {
        YearMonth previous = MONTH.minusMonths(1);
        com.google.gson.JsonObject e = backend.expert("13800138000");
        // Stores an afternoon price on the 12th of the previous month through the backend before
        // the activity starts.
        assertEquals(0, post("service-date/save-service-date", "expert_id=" + e.get("id") + "&access_token="
                + e.get("access_token").getAsString() + "&date[0]=" + previous.atDay(12) + "&afternoon_price=170&status=10")
                .get("code").getAsInt());

        OrderSetUpActivity a = start();
        a.findViewById(R.id.calendar_left_arrow).performClick();
        // The left arrow pages back, and the previous month's page must load its own data.
        waitFor(() -> page(a, previous) != null && "¥170".equals(mark(a, previous.atDay(12))));
        assertEquals(previous.getYear() + "年" + previous.getMonthValue() + "月", text(a, R.id.calendar_month_year_textview));
    }

    @Test
    public void showsTheThreeSlotsOfADayAndOpensItsPrices() {
        OrderSetUpActivity a = start();
        select(a, MONTH.atDay(8));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_set).getVisibility());
        // The selected day's cell shows its marker, and each slot's price and booking state fill
        // the panel.
        assertEquals(View.VISIBLE, cell(a, MONTH.atDay(8)).findViewById(R.id.calendar_iv).getVisibility());
        assertEquals("¥200", text(a, R.id.btn_am_price));
        assertEquals("¥300", text(a, R.id.btn_pm_price));
        assertEquals("¥150", text(a, R.id.btn_night_pirce));
        assertEquals("暂无预约", text(a, R.id.tv_am_oder));
        assertEquals("拒绝接单", text(a, R.id.btn_am_order));
        assertTrue(text(a, R.id.tv_pm_oder).startsWith("预约电话"));
        assertEquals("找人接单", text(a, R.id.btn_pm_order));
        a.findViewById(R.id.btn_pm_order).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        // The afternoon is booked, so tapping its button opens no refusal dialog.
        assertTrue("a booked slot is not refused", latest == null || !latest.isShowing());

        // the 15th has no night: the 8th's night price and refusal are not kept
        select(a, MONTH.atDay(15));
        assertEquals("", text(a, R.id.btn_night_pirce));
        assertEquals(View.GONE, a.findViewById(R.id.btn_night_order).getVisibility());

        select(a, MONTH.atDay(2));
        // Selecting a day without data moves the marker off the 8th and leaves the panel blank.
        assertEquals(View.INVISIBLE, cell(a, MONTH.atDay(8)).findViewById(R.id.calendar_iv).getVisibility());
        assertEquals("", text(a, R.id.btn_am_price));
        assertEquals(View.GONE, a.findViewById(R.id.btn_night_order).getVisibility());

        a.findViewById(R.id.btn_set).performClick();
        Intent price = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderSetPriceActivity.class.getName(), price.getComponent().getClassName());
        // btn_set opens the price screen for the selected day, passed as a Date under SET_DATE at
        // local midnight.
        assertEquals(java.sql.Date.valueOf(MONTH.atDay(2)).getTime(), ((Date) price.getSerializableExtra("SET_DATE")).getTime());
        // the booked afternoon shows again after a day without data
        select(a, MONTH.atDay(8));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_pm_order).getVisibility());

        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
        // Back finishes the screen and sends an UPDATE_ORDER_UP broadcast.
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "UPDATE_ORDER_UP".equals(i.getAction())));
    }

    @Test
    public void aDayWithoutAMorningShowsNoneAndTappingItRefusesNothing() throws IOException {
        com.google.gson.JsonObject e = backend.expert("13800138000");
        post("service-date/save-service-date", "expert_id=" + e.get("id") + "&access_token="
                + e.get("access_token").getAsString() + "&date[0]=" + MONTH.atDay(12) + "&afternoon_price=170&status=10");
        OrderSetUpActivity a = start();
        select(a, MONTH.atDay(12));
        // A day with only an afternoon price shows no morning price and hides the morning button,
        // and a click on that hidden button opens no dialog.
        assertEquals("", text(a, R.id.btn_am_price));
        assertEquals(View.GONE, a.findViewById(R.id.btn_am_order).getVisibility());
        a.findViewById(R.id.btn_am_order).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    @Test
    public void refusingASlotIsConfirmedAndShowsItRefused() {
        List<String> sent = sent("");
        OrderSetUpActivity a = start();
        select(a, MONTH.atDay(25));
        // The 25th's lowest open price is 240 before anything is refused.
        waitFor(() -> "¥240".equals(mark(a, MONTH.atDay(25))));

        a.findViewById(R.id.btn_pm_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定拒绝这个时段的预约吗？", ((TextView) dialog.findViewById(R.id.tv_dialog_layout_msg)).getText().toString());
        // Cancel closes the confirm dialog without sending refuse-order.
        dialog.findViewById(R.id.btn_dialog_layout_cancel).performClick();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sent.stream().anyMatch(s -> s.contains("refuse-order")));

        a.findViewById(R.id.btn_pm_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_layout_sure).performClick();
        // Refusing the afternoon removes its 240 from the mark, so the lowest remaining open
        // price, 260, shows; the request carries category 20 and action 20.
        waitFor(() -> "¥260".equals(mark(a, MONTH.atDay(25))));
        assertTrue(sent.stream().anyMatch(s -> s.contains("refuse-order") && s.contains("category=20") && s.contains("action=20")));

        a.findViewById(R.id.btn_am_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_layout_sure).performClick();
        // With the morning refused as well the day is marked 休, and the morning button keeps the
        // label 拒绝接单.
        waitFor(() -> "休".equals(mark(a, MONTH.atDay(25))));
        assertEquals("拒绝接单", text(a, R.id.btn_am_order));
    }
}
