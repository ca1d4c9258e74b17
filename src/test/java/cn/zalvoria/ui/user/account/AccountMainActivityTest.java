/*
 * Checks the wallet screen for the seed expert: first the balance and total income, then how the
 * entry list marks dates, then the list after switching to pay entries.
 */
package cn.zalvoria.ui.user.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;

/** The wallet: balance, total income and the entries of each kind grouped by date. */
@RunWith(RobolectricTestRunner.class)
public class AccountMainActivityTest extends BackendTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceAndEntriesGroupedByDate() {
        cacheSeedExpert();
        AccountMainActivity a = Robolectric.buildActivity(AccountMainActivity.class, AccountMainActivity.newIntent()).setup().get();
        waitFor(() -> text(a, R.id.account_money).length() > 0);
        assertEquals("1280.50", text(a, R.id.account_money));
        // Total income is 200.00 above the balance, which is the amount of the single pay entry
        // shown at the end.
        assertEquals("1480.50", text(a, R.id.account_all_money));
        ListView list = a.findViewById(R.id.account_list);
        assertEquals(4, list.getAdapter().getCount());
        // rows 0 and 1 share the date 2026-11-28: only the first carries the header, with the day's total
        ViewGroup first = (ViewGroup) list.getAdapter().getView(0, null, list);
        // A row that starts a new date has two children, the date header and the entry; a row that
        // continues the same date has one. The header's income of 480.50 is the total for that
        // day.
        assertEquals(2, first.getChildCount());
        assertEquals("2026-11-28", ((TextView) first.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        assertEquals("收入 480.50元", ((TextView) first.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());
        assertEquals(1, ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildCount());
        // Row 2 has a header again, so it starts another date.
        assertEquals(2, ((ViewGroup) list.getAdapter().getView(2, null, list)).getChildCount());
        a.findViewById(R.id.account_pay).performClick();
        // After switching to pay entries, the same ListView holds one row: an outgoing 200.00
        // shown with a minus sign.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("-200.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_price)).getText().toString());
    }
}
