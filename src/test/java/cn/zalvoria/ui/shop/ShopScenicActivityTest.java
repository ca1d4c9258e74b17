/*
 * Robolectric tests for the screens that add products to or remove them from the expert's shop,
 * one for a scenic spot's products and one for the expert's own products. Before each test the
 * backend is restarted from its seed. The helpers unwrap the pull-to-refresh grid, wait for a
 * product's join/leave button, and switch spots through the title dropdown. The tests use sent to
 * record product requests and held to read the stored shop_store ids. They check spot switching,
 * per-category joining, replies that cross each other, one-tap adding, and that a refused pull-up
 * asks for the same page again.
 */
package cn.zalvoria.ui.shop;

import static cn.zalvoria.ui.ShopFragmentTest.cell;
import static cn.zalvoria.ui.ShopFragmentTest.drag;
import static cn.zalvoria.ui.shop.ShopFragmentActivityTest.confirm;
import static cn.zalvoria.ui.shop.ShopFragmentActivityTest.held;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.entity.Scenic;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshGridView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopScenicActivityTest extends BackendTestCase {

    /** Each test starts from the seed: the tests change the shop. */
    @Before
    public void freshBackend() {
        stopBackend();
        startBackend();
        cacheSeedExpert();
    }

    static ViewGroup grid(Activity a) {
        View v = a.findViewById(R.id.grid_view);
        // On the scenic screen the grid is wrapped in a PullToRefreshGridView, so the inner grid
        // is returned; other screens' grid views are cast directly.
        return v instanceof PullToRefreshGridView ? ((PullToRefreshGridView) v).getRefreshableView() : (ViewGroup) v;
    }

    /** The join/leave button of a shown product, once it is shown. */
    static Button oper(Activity a, String name) {
        waitFor(() -> {
            try {
                // cell throws an AssertionError when no cell matches, so that case is treated as
                // "not shown yet" and the wait keeps polling.
                return cell(grid(a), name) != null;
            } catch (AssertionError e) {
                return false;
            }
        });
        return cell(grid(a), name).findViewById(R.id.btn_oper);
    }

    /** Opens the scenic-spot dropdown and picks the spot of that name. */
    static void pickSpot(Activity a, String name) {
        a.findViewById(R.id.title).performClick();
        ListView spots = a.findViewById(R.id.jq_list);
        // The spot list loads asynchronously, so the test waits until all four spots are in the
        // adapter.
        waitFor(() -> spots.getAdapter() != null && spots.getAdapter().getCount() == 4);
        for (int i = 0; i < spots.getAdapter().getCount(); i++)
            if (name.equals(((Scenic) spots.getAdapter().getItem(i)).getName())) spots.performItemClick(spots.getChildAt(i), i, i);
        assertEquals(name, ((TextView) a.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void spotProductsJoinAndLeaveTheShopByCategory() {
        // The returned list keeps growing as requests to that path arrive, so the waits below
        // count on its size.
        List<String> asked = sent("get-scenic-product");
        ShopScenicActivity a = Robolectric.buildActivity(ShopScenicActivity.class, ShopScenicActivity.newIntent()).setup().get();
        assertEquals("移出商城", oper(a, "蜈支洲岛潜水体验").getText().toString());
        // Opening the screen sends two product requests, and both must have arrived before the
        // spot changes.
        waitFor(() -> asked.size() == 2);
        // the first-use overlay goes on a tap
        assertEquals(View.VISIBLE, a.findViewById(R.id.teach).getVisibility());
        a.findViewById(R.id.teach).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.teach).getVisibility());

        pickSpot(a, "天涯海角");
        // every request for products now names the new spot
        waitFor(() -> asked.size() == 4);
        // Both requests made after the switch carry scenic_id=2; a request carrying the old spot
        // would fail this check.
        assertTrue(asked.toString(), asked.get(2).contains("scenic_id=2") && asked.get(3).contains("scenic_id=2"));
        oper(a, "天涯海角篝火晚会").performClick();
        // Removing a product asks for confirmation first, and the id leaves shop_store only after
        // the confirm.
        confirm();
        waitFor(() -> !held("shop_store").contains("302"));

        a.findViewById(R.id.btn_shopping).performClick();
        assertEquals("加入商城", oper(a, "黎锦手工艺品").getText().toString());
        // Joining takes effect with no dialog, unlike removing.
        oper(a, "黎锦手工艺品").performClick();
        waitFor(() -> held("shop_store").contains("402"));

        a.findViewById(R.id.btn_travel).performClick();
        oper(a, "三亚湾包车一日游");
        // Switching to the travel category shows its marker btn_line7.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_line7).getVisibility());

        // the session ends (the server refuses); a refused pull-up gives its page back
        stopBackend();
        startBackend();
        asked.clear();
        PullToRefreshGridView pull = a.findViewById(R.id.grid_view);
        drag(pull, 900, 300);
        // The first pull-up has to finish refreshing before the second drag, or the second would
        // not start a new request.
        waitFor(() -> asked.size() == 1 && !pull.isRefreshing());
        drag(pull, 900, 300);
        waitFor(() -> asked.size() == 2);
        // Both pull-ups ask for page_id=2. The refused request does not move the page counter on.
        assertTrue(asked.toString(), asked.get(0).contains("page_id=2") && asked.get(1).contains("page_id=2"));
    }

    @Test
    public void eachReplyMarksTheProductItsTapJoined() {
        ShopScenicActivity a = Robolectric.buildActivity(ShopScenicActivity.class, ShopScenicActivity.newIntent()).setup().get();
        // The default spot's products must be shown before the dropdown is used.
        oper(a, "蜈支洲岛潜水体验");
        pickSpot(a, "南山文化旅游区");
        oper(a, "南山文化旅游区门票").performClick();
        confirm();
        // The label turns back to the join text only when the removal reply has been handled.
        waitFor(() -> "加入商城".contentEquals(oper(a, "南山文化旅游区门票").getText()));
        // two taps before either reply is back
        oper(a, "南山文化旅游区门票").performClick();
        oper(a, "南山海上观音门票").performClick();
        waitFor(() -> "移出商城".contentEquals(oper(a, "南山文化旅游区门票").getText())
                && "移出商城".contentEquals(oper(a, "南山海上观音门票").getText()));
        // Each reply updates the product whose tap sent it: both buttons flip, and both ids are
        // stored.
        assertTrue(held("shop_store").containsAll(java.util.Arrays.asList("602", "2")));
    }

    @Test
    public void addsAllOfTheSpotsProducts() {
        ShopScenicActivity a = Robolectric.buildActivity(ShopScenicActivity.class, ShopScenicActivity.newIntent()).setup().get();
        oper(a, "蜈支洲岛潜水体验");
        // 201 is not in the shop yet, so it is the product the one-tap add should bring in.
        assertFalse(held("shop_store").contains("201"));
        a.findViewById(R.id.btn_onekeyadd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The toast counts the products actually added, here the single one missing from the shop.
        waitFor(() -> "已加入1件产品".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(held("shop_store").contains("201"));
    }

    @Test
    public void expertProductsJoinTheShopByCategory() {
        ShopPersonActivity a = Robolectric.buildActivity(ShopPersonActivity.class, ShopPersonActivity.newIntent()).setup().get();
        // The expert's own product screen is checked with the same helpers and starts with the
        // ticket already in the shop.
        assertEquals("移出商城", oper(a, "张导带你赶海").getText().toString());
        a.findViewById(R.id.btn_travel).performClick();
        assertEquals("加入商城", oper(a, "张导亚龙湾徒步向导").getText().toString());
        oper(a, "张导亚龙湾徒步向导").performClick();
        waitFor(() -> held("shop_store").contains("502"));
        waitFor(() -> "移出商城".contentEquals(oper(a, "张导亚龙湾徒步向导").getText()));

        // the session ends: the server refuses the screen's requests
        stopBackend();
        startBackend();
        PullToRefreshBase<?> pull = a.findViewById(R.id.pull_scrollView);
        // Dragging downwards is a pull-down refresh. The session refusal shows the login-expired
        // toast, and the refresh spinner must stop.
        drag(pull, 300, 900);
        waitFor(() -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pull.isRefreshing());
        // a refused pull-up gives its page back: the next one asks for the same page
        List<String> asked = sent("get-scenic-product");
        drag(pull, 900, 300);
        waitFor(() -> asked.size() == 1 && !pull.isRefreshing());
        drag(pull, 900, 300);
        waitFor(() -> asked.size() == 2);
        assertTrue(asked.toString(), asked.get(0).contains("page_id=2") && asked.get(1).contains("page_id=2"));
    }
}
