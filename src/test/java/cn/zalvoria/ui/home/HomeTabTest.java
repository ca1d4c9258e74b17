/*
 * Checks the home tab of MainActivity. home caches the seeded expert, opens the tab and waits
 * until HomeAdapter holds its recent orders, new orders and products. The other static helpers
 * read rows and texts from the tab's list. Rows are built with getView, so they can be checked
 * whatever is scrolled into view. Position 0 is the banner, 1 and 2 are the order cards, and 3 and
 * 4 are the hot products title and grid.
 */
package cn.zalvoria.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.ui.OrderFragment;
import cn.zalvoria.ui.order.OrderDetailActivity;
import cn.zalvoria.ui.shop.ProductDetailActivity;
import cn.zalvoria.ui.shop.ShopGroupDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends BackendTestCase {

    /** The home tab as the app opens it after login, once its three lists have arrived. */
    static ActivityController<MainActivity> home() {
        cacheSeedExpert();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("1")).setup();
        waitFor(() -> {
            HomeAdapter h = adapter(c.get());
            // A null list counts as not loaded yet, so the wait needs all three.
            return h.getLatelyOrders() != null && h.getNewlyOrders() != null && h.getProducts() != null;
        });
        return c;
    }

    static HomeAdapter adapter(MainActivity a) {
        return (HomeAdapter) ((ListView) a.findViewById(R.id.list)).getAdapter();
    }

    static View row(MainActivity a, int position) {
        ListView lv = a.findViewById(R.id.list);
        // A null convert view makes the adapter inflate a fresh row for the position, whatever is
        // on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersCardsListRecentAndNewOrdersAndARowOpensItsDetail() {
        MainActivity a = home().get();
        ViewGroup recent = row(a, 1).findViewById(R.id.container);
        assertEquals("最近订单", text(row(a, 1), R.id.tv_title));
        assertEquals(10, recent.getChildCount());
        assertEquals("订单编号：D202611159015", text(recent.getChildAt(0), R.id.order_num));
        assertEquals(View.GONE, recent.getChildAt(0).findViewById(R.id.btn_pay).getVisibility());

        ViewGroup added = row(a, 2).findViewById(R.id.container);
        assertEquals("新增订单", text(row(a, 2), R.id.tv_title));
        assertEquals(8, added.getChildCount());
        // Tapping the main area of the seventh new order opens its detail, with the order id and
        // the ARG_ISB flag as extras.
        added.getChildAt(6).findViewById(R.id.lay_main).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9002", detail.getStringExtra("ARG_Id"));
        assertEquals("0", detail.getStringExtra("ARG_ISB"));
    }

    @Test
    public void hotProductsShowTheRecommendListAndOpenTheProductOrPackage() {
        MainActivity a = home().get();
        assertEquals(View.VISIBLE, row(a, 3).findViewById(R.id.lay_title).getVisibility());
        GridView grid = row(a, 4).findViewById(R.id.hot_grid);
        // Position 0 is a product and position 10 a package, and they open different detail
        // screens.
        assertEquals(14, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("海鲜大排档双人餐", text(cell, R.id.tv_name));
        assertEquals("¥198", text(cell, R.id.tv_price));
        cell.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The product id 101 is the pro_id that HomePayTest orders.
        assertEquals("101", detail.getStringExtra("PRODUCT_ARG"));
        View pack = grid.getAdapter().getView(10, null, grid);
        assertEquals("蜈支洲岛一日游套餐", text(pack, R.id.tv_name));
        pack.performClick();
        assertEquals(ShopGroupDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allOnAnOrderCardSwitchesToTheOrdersTab() {
        ActivityController<MainActivity> c = home();
        MainActivity a = c.get();
        ListView lv = a.findViewById(R.id.list);
        lv.getChildAt(1).findViewById(R.id.btn_all).performClick();
        // btn_all starts an intent rather than switching fragments itself. The test hands that
        // intent back to the same activity with newIntent and idles the looper so the switch runs.
        c.newIntent(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.btn_order).isSelected());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof OrderFragment);
    }

    @Test
    public void bannerPagesTheHotProductsImagesByItself() {
        MainActivity a = home().get();
        ListView lv = a.findViewById(R.id.list);
        ViewPager pager = lv.getChildAt(0).findViewById(R.id.top_viewpager);
        ViewGroup dots = lv.getChildAt(0).findViewById(R.id.top_dot_layout);
        // One banner page and one dot for each of the 14 hot items.
        assertEquals(14, pager.getAdapter().getCount());
        assertEquals(14, dots.getChildCount());
        assertEquals(0, pager.getCurrentItem());
        // After 3 seconds of idle time the banner has moved on one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        // From the last page, 13, the next step wraps to 0.
        pager.setCurrentItem(13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, pager.getCurrentItem());

        // the banner's image cache keeps at most two megabytes of the slides it was given
        for (int i = 0; i < 14; i++) {
            // Each 640 × 480 ARGB_8888 bitmap takes 640 * 480 * 4 = 1,228,800 bytes, so two of
            // them (2,457,600) already pass the 2,097,152-byte limit checked below.
            HomeAdapter.imageCache.putBitmap("https://img.example/slide" + i + ".jpg", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        }
        long bytes = 0;
        // Sums the byte counts of the bitmaps mCache still holds after the puts.
        for (Bitmap b : HomeAdapter.mCache.snapshot().values()) bytes += b.getByteCount();
        assertTrue(bytes + " bytes", bytes <= 2 * 1024 * 1024);
    }
}
