/*
 * Tests the order lists in MainActivity's orders tab and in OrderFindActivity. Static helpers,
 * also imported by BoughtOrderTest, find a pager page's PullToRefreshListView, count and read its
 * rows, and simulate pull gestures. pullUpFailing runs a pull inside offline and expects the
 * network-error toast. The tests cover the status tabs and paging, the product-orders tab, a retry
 * after a failed pull, and keyword search.
 */
package cn.zalvoria.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class OrderTabTest extends BackendTestCase {

    /** The list of the pager's page at this position (its fragments live in the activity's manager). */
    static PullToRefreshListView page(FragmentActivity a, int position) {
        // The tag matches the name FragmentPagerAdapter gives its fragments, pager id then item
        // id, so a page is found only once the pager has created it.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return (PullToRefreshListView) f.getView().findViewById(R.id.list);
    }

    static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // A list with no adapter yet counts as zero rows, so waitFor conditions can run before the
        // first reply arrives.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    static String orderNum(PullToRefreshListView list, int position) {
        ListView lv = list.getRefreshableView();
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.order_num)).getText().toString();
    }

    /** A finger drags the list from its last row up (or from its first row down), past the loading layout's height. */
    static void pull(PullToRefreshListView list, boolean up) {
        ListView lv = list.getRefreshableView();
        // Selecting the last row, or the first, puts the list at its edge, where a drag counts as
        // a pull.
        lv.setSelection(up ? lv.getAdapter().getCount() - 1 : 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The drag starts at 80% of the height going up, or 20% going down, and moves 40 px per
        // step. Ten moves make 400 px, so on a 1000 px list it goes from 800 to 400.
        float x = list.getWidth() / 2f, y = list.getHeight() * (up ? 0.8f : 0.2f), step = up ? -40 : 40;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
    }

    static void pullUp(PullToRefreshListView list) {
        pull(list, true);
    }

    /** A pull-up whose request fails with a network error (nothing listens at the server's address). */
    static void pullUpFailing(PullToRefreshListView list) {
        // Recording the toast count first lets the wait notice a new toast even if its text equals
        // an earlier one.
        int toasts = ShadowToast.shownToastCount();
        offline(() -> {
            pullUp(list);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
        });
        assertEquals("网络连接失败,请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusTabsListTheirOrdersAndPageOnPullUp() {
        cacheSeedExpert();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("2")).setup().get();
        // Page 0 loads 10 rows. A failed pull-up keeps them, a successful one brings the total to
        // 16 with order 9001 at index 14, and pulling down reloads the first 10.
        waitFor(() -> rows(page(a, 0)) == 10);
        assertEquals("订单编号：D202611159015", orderNum(page(a, 0), 0));
        pullUpFailing(page(a, 0));
        pullUp(page(a, 0));
        waitFor(() -> rows(page(a, 0)) == 16);
        assertEquals("订单编号：D202611019001", orderNum(page(a, 0), 14));
        pull(page(a, 0), false);
        waitFor(() -> rows(page(a, 0)) == 10);

        // Status button i selects pager page i+1, and each page is expected to hold the count at
        // the same index.
        int[] expected = {1, 8, 3, 2, 1};
        int[] buttons = {R.id.btn_wait, R.id.btn_pay, R.id.btn_success, R.id.btn_backMoney, R.id.btn_backAllMoney};
        for (int i = 0; i < buttons.length; i++) {
            final int pos = i + 1, n = expected[i];
            a.findViewById(buttons[i]).performClick();
            waitFor(() -> rows(page(a, pos)) == n);
        }
        assertEquals("订单编号：D202611059005", orderNum(page(a, 5), 0));

        // a row opens the order's detail
        ListView lv = page(a, 1).getRefreshableView();
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.lay_main).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Rows of own orders open OrderDetailActivity with ARG_Id set to the order id and ARG_ISB
        // "0".
        assertEquals("9001", detail.getStringExtra("ARG_Id"));
        assertEquals("0", detail.getStringExtra("ARG_ISB"));
    }

    @Test
    public void productOrdersTabListsTheOrdersOfTheExpertsProducts() {
        cacheSeedExpert();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("2")).setup().get();
        a.findViewById(R.id.btn_order_expert).performClick();
        // In the product-orders tab, page 0 holds 4 orders and each of the four status pages holds
        // 1.
        waitFor(() -> page(a, 0).getRefreshableView().getAdapter() != null && rows(page(a, 0)) == 4);
        int[] expected = {1, 1, 1, 1};
        int[] buttons = {R.id.btn_pay, R.id.btn_success, R.id.btn_backMoney, R.id.btn_backAllMoney};
        for (int i = 0; i < buttons.length; i++) {
            final int pos = i + 1, n = expected[i];
            a.findViewById(buttons[i]).performClick();
            waitFor(() -> page(a, pos).getRefreshableView().getAdapter() != null && rows(page(a, pos)) == n);
        }
        ListView lv = page(a, 2).getRefreshableView();
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("已消费", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        row.findViewById(R.id.lay_main).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        // These rows open OrderExpertDetailActivity, keyed by its ORDER_ID extra instead of
        // ARG_Id.
        assertEquals(OrderExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8002", detail.getStringExtra(OrderExpertDetailActivity.ORDER_ID));

        // back to the own orders: the pager shows them again
        a.findViewById(R.id.btn_order_all).performClick();
        waitFor(() -> rows(page(a, 0)) == 10);
    }

    @Test
    public void productOrdersPullUpAgainAfterANetworkError() {
        // Storing the expert of another phone instead of calling cacheSeedExpert gives a
        // product-orders list long enough to page: 10 rows, then 11 after the failed pull and the
        // successful one.
        SPUtils.put("expert_data", backend.expert("13900139000").toString());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("2")).setup().get();
        a.findViewById(R.id.btn_order_expert).performClick();
        waitFor(() -> page(a, 0).getRefreshableView().getAdapter() != null && rows(page(a, 0)) == 10);
        pullUpFailing(page(a, 0));
        pullUp(page(a, 0));
        waitFor(() -> rows(page(a, 0)) == 11);
        assertEquals("订单编号：E202611058005", orderNum(page(a, 0), 10));
    }

    @Test
    public void searchesByKeywordFromPageOneAndOpensAResult() {
        cacheSeedExpert();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("2")).setup().get();
        main.findViewById(R.id.btn_search).performClick();
        Intent find = shadowOf(main).getNextStartedActivity();
        OrderFindActivity a = Robolectric.buildActivity(OrderFindActivity.class, find).setup().get();
        EditText keyword = a.findViewById(R.id.editText);
        PullToRefreshListView list = a.findViewById(R.id.list);

        // A search with an empty keyword loads 10 rows and pages like the tab list. A new keyword
        // starts again from page one, so "海鲜" yields exactly 2 rows instead of adding to 16.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list) == 10);
        pullUpFailing(list);
        pullUp(list);
        waitFor(() -> rows(list) == 16);

        keyword.setText("海鲜");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list) == 2);
        assertEquals(View.VISIBLE, list.getVisibility());

        keyword.setText("没有这个订单");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match shows tv_tip, and the next matching search must make the list
        // visible again with its one row.
        waitFor(() -> a.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE);

        keyword.setText("王先生");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list) == 1);
        ListView lv = list.getRefreshableView();
        // Search results are clicked through the ListView's item listener. Unlike tab rows, the
        // detail intent carries ARG_ISB "3001" and ARG_TYPE 1.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("9007", detail.getStringExtra("ARG_Id"));
        assertEquals("3001", detail.getStringExtra("ARG_ISB"));
        assertEquals(1, detail.getIntExtra("ARG_TYPE", 0));
    }
}
