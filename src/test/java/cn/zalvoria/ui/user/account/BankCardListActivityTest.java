/*
 * Drives the bank card list for the seed expert. It adds a third card through the add-card screen,
 * then deletes the first card by swiping its row to reveal a delete view. Rows are touched with
 * synthetic MotionEvents, and the list is read again after a pause and resume.
 */
package cn.zalvoria.ui.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.app.widget.SwipeListView;

/** The bank card list: adding a card, deleting one from its swiped-out right view. */
@RunWith(RobolectricTestRunner.class)
public class BankCardListActivityTest extends BackendTestCase {

    /** Drags a row from right to left, as a finger would. */
    private static void swipeLeft(ListView list, View row) {
        // The drag runs at half the row's height, from 20 pixels inside the right edge to 20
        // pixels from the left edge, so it covers nearly the whole width of the list.
        float y = row.getTop() + row.getHeight() / 2f, from = list.getWidth() - 20, to = 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // A MOVE at the midpoint, with 50 ms between events, makes the list see a drag rather than
        // a single jump.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        // Every event keeps downTime t, the time of the DOWN, which ties the four events into one
        // gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void cardsAreAddedAndDeletedBySwipe() {
        cacheSeedExpert();
        ActivityController<BankCardListActivity> c = Robolectric.buildActivity(BankCardListActivity.class, BankCardListActivity.newIntent()).setup();
        BankCardListActivity a = c.get();
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        a.findViewById(R.id.btn_addCard).performClick();
        AccountDetailActivity add = Robolectric.buildActivity(AccountDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("张导");
        ((EditText) add.findViewById(R.id.card_type)).setText("建设银行");
        ((EditText) add.findViewById(R.id.et_num)).setText("6227000011119999");
        ((EditText) add.findViewById(R.id.et_renum)).setText("6227000011119999");
        add.findViewById(R.id.tv_next).performClick();
        waitFor(add::isFinishing);
        c.pause().resume();
        // The new card must be both in the adapter and laid out as the third child before the
        // checks go on.
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        TextView num = list.getAdapter().getView(2, null, list).findViewById(R.id.bankcard_num);
        // The new card sits at position 2, after the two seeded cards.
        assertTrue(num.getText().toString().endsWith("9999"));

        View row = list.getChildAt(0);
        swipeLeft(list, row);
        // A full swipe leaves the row scrolled by exactly the width of the right view, which
        // exposes item_right.
        assertEquals(((SwipeListView) list).getRightViewWidth(), row.getScrollX());
        row.findViewById(R.id.item_right).performClick();
        // Clicking the exposed view deletes that card: the count drops back to 2 and a success
        // toast shows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        c.pause().resume();
        // After the reload, the card that was second now comes first, so the swiped first card is
        // the one that was removed.
        waitFor(() -> "招商银行".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bank_name)).getText().toString()));
    }
}
