/*
 * Drives the shop screen of MainActivity under Robolectric against the test backend. Each test
 * opens the screen, waits for the product grid to fill, then taps, drags, pauses and resumes it,
 * and checks the grid, tabs, toasts and the intents it starts. openShop keeps the activity
 * controller in a static field so a test can later pause and resume the same screen. nextStarted
 * takes started intents one at a time, so taps in a row are checked in order.
 */
package cn.zalvoria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.ui.shop.ProductDetailActivity;
import cn.zalvoria.ui.shop.ShopFindActivity;
import cn.zalvoria.ui.shop.ShopFragmentActivity;
import cn.zalvoria.ui.shop.ShopProductBuyActivity;
import cn.zalvoria.ui.shop.ShopProductCartActivity;
import cn.zalvoria.ui.user.UserOriginalImgActivity;

/**
 * The tall screen qualifier lets more grid rows be laid out at once, which matters because cell
 * and getChildAt only see children that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopFragmentTest extends BackendTestCase {

    /** The controller of the last screen openShop started. */
    static ActivityController<MainActivity> shop;

    static MainActivity openShop() {
        // The seeded expert is cached before the activity is built, so it is in place when setup
        // runs.
        cacheSeedExpert();
        shop = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("4")).setup();
        MainActivity a = shop.get();
        // The null check comes first because products would throw on a missing grid. The wait ends
        // once the grid exists and holds at least one product cell.
        waitFor(() -> a.findViewById(R.id.shop_sticky_gridView) != null && products(a.findViewById(R.id.shop_sticky_gridView)) > 0);
        return a;
    }

    /** Product cells of a grid (the sections' headers and fillers have no item). */
    public static int products(GridView grid) {
        int n = 0;
        // Counts positions whose item is non-null. An adapter of 13 positions, 3 of them headers
        // or fillers, gives 10, and a grid with no adapter yet gives 0.
        if (grid.getAdapter() != null) for (int i = 0; i < grid.getAdapter().getCount(); i++) if (grid.getAdapter().getItem(i) != null) n++;
        return n;
    }

    /** The shown cell of the product with this name. */
    public static View cell(ViewGroup list, String name) {
        // Only laid-out children are searched, so a product scrolled out of view is not found and
        // the AssertionError below fails the test. Rows without a name view, such as headers, are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            // contentEquals compares the characters of any CharSequence, so styled text still
            // matches. The first matching child wins.
            if (tv != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no cell " + name);
    }

    /** A finger moving vertically from y0 to y1 over the view. */
    public static void drag(View v, float y0, float y1) {
        // All events share down time t, the moves are 20 ms apart and the up comes at t + 120.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Each of the five moves covers another fifth of the distance; from 1000 to 200 they pass
        // 840, 680, 520, 360 and 200.
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
    }

    static Intent nextStarted(Activity a) {
        // Peeking leaves the intent queued, so the wait itself consumes nothing.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Taking the intent removes it, so the next call sees the activity started after this one.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void platformTabPagesRefreshesAndShowsACategory() {
        MainActivity a = openShop();
        GridView grid = a.findViewById(R.id.shop_sticky_gridView);
        // recommended products and packages, sorted by scenic spot, ten to a page
        assertEquals(10, products(grid));
        assertEquals("南山文化旅游区", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_head_tv)).getText().toString());
        View swipe = a.findViewById(R.id.shop_swipe_container);
        // Dragging upward loads the next page, taking the count from 10 to 14.
        drag(swipe, 1000, 200);
        waitFor(() -> products(grid) == 14);
        // The grid goes back to the top first, since SwipeRefreshLayout only starts a
        // pull-to-refresh while its child cannot scroll up.
        grid.setSelection(0);
        waitFor(() -> !grid.canScrollVertically(-1));
        // Pulling down from the top reloads the first page of 10.
        drag(swipe, 100, 900);
        waitFor(() -> products(grid) == 10);
        // only the categories of the shop's products have tabs
        assertEquals(View.GONE, a.findViewById(R.id.btn_stay).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_travel).getVisibility());
        a.findViewById(R.id.btn_food).performClick();
        waitFor(() -> products(grid) == 3);
        // cell throws if the product is not laid out, so this also checks that it is shown.
        assertEquals("张导私房黎家菜", ((TextView) cell(grid, "张导私房黎家菜").findViewById(R.id.tv_name)).getText().toString());
        // back from another screen the tab shown and the tab highlighted are both 推荐 again
        shop.pause().resume();
        waitFor(() -> products(grid) == 10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_line1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_line4).getVisibility());
        // a refresh that fails stops its indicator
        offline(() -> {
            drag(swipe, 100, 900);
            // The wait ends only when the indicator is off, so a refresh left spinning keeps the
            // test waiting.
            waitFor(() -> !((SwipeRefreshLayout) swipe).isRefreshing());
        });
    }

    @Test
    public void buyOpensTheBuyScreenAndTheImageTheDetail() {
        MainActivity a = openShop();
        GridView grid = a.findViewById(R.id.shop_sticky_gridView);
        cell(grid, "南山素食礼盒").findViewById(R.id.btn_join).performClick();
        Intent buy = nextStarted(a);
        assertEquals(ShopProductBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("401", buy.getStringExtra("pro_id"));
        // The buy intent was already taken by nextStarted, so the next intent is the one the image
        // tap starts.
        cell(grid, "南山素食礼盒").findViewById(R.id.ig_com).performClick();
        Intent detail = nextStarted(a);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void expertTabListsExpertProductsAndRefusesBuyingOwn() {
        MainActivity a = openShop();
        // The expert tab has its own grid, with the id gridView rather than shop_sticky_gridView.
        a.findViewById(R.id.tv_expert).performClick();
        waitFor(() -> a.findViewById(R.id.gridView) != null && products(a.findViewById(R.id.gridView)) == 3);
        GridView grid = a.findViewById(R.id.gridView);
        cell(grid, "张导带你赶海").findViewById(R.id.btn_join).performClick();
        waitFor(() -> "达人不能购买自己的产品".equals(ShadowToast.getTextOfLatestToast()));
        // Peeking shows that the refused purchase started no screen at all.
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
        View tab = grid;
        while (tab.findViewById(R.id.btn_food) == null) tab = (View) tab.getParent();
        View expert = tab;
        expert.findViewById(R.id.btn_food).performClick();
        waitFor(() -> products(grid) == 1);
        // back from another screen the tab shown and the tab highlighted are both 全部 again
        shop.pause().resume();
        waitFor(() -> products(grid) == 3);
        assertEquals(View.VISIBLE, expert.findViewById(R.id.btn_line1).getVisibility());
        assertEquals(View.GONE, expert.findViewById(R.id.btn_line4).getVisibility());
        // a refresh that fails stops its indicator and says so
        SwipeRefreshLayout swipe = expert.findViewById(R.id.swipe_container);
        offline(() -> {
            drag(swipe, 100, 900);
            // Unlike the platform tab, this failed refresh also shows the network error toast.
            waitFor(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        });
        // Checked after the offline block, once the failure has been handled.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void cartBadgeCountsTheCart() {
        MainActivity a = openShop();
        waitFor(() -> a.findViewById(R.id.tv_bage_cart).getVisibility() == View.VISIBLE);
        assertEquals("3", ((TextView) a.findViewById(R.id.tv_bage_cart)).getText().toString());
    }

    @Test
    public void searchAndCartOpenTheirScreens() {
        MainActivity a = openShop();
        // Each tap's intent is taken before the next tap, so the two checks cannot mix up their
        // screens.
        a.findViewById(R.id.lay_search).performClick();
        assertEquals(ShopFindActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        a.findViewById(R.id.btn_cart).performClick();
        assertEquals(ShopProductCartActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void moreMenuSharesShowsTheQrCodeAndDecorates() {
        MainActivity a = openShop();
        a.findViewById(R.id.btn_more).performClick();
        // Each tap on more shows a new popup, read back as the latest popup window.
        PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.lay_share).performClick();
        PopupWindow share = shadowOf(a.getApplication()).getLatestPopupWindow();
        // Share opens a second popup rather than a screen, so the latest popup must differ from
        // the menu.
        assertTrue(share != menu && share.isShowing());
        share.dismiss();

        a.findViewById(R.id.btn_more).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lay_qr).performClick();
        Intent qr = nextStarted(a);
        assertEquals(UserOriginalImgActivity.class.getName(), qr.getComponent().getClassName());
        // The QR image URL carries the expert id as a query parameter, here 1.
        assertTrue(qr.getStringExtra("imgurl").endsWith("/v1/b/expert-product/expert-q-r-code?expert_id=1"));

        a.findViewById(R.id.btn_more).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lay_decorate).performClick();
        assertEquals(ShopFragmentActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}
