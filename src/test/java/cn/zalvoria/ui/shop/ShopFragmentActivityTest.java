/*
 * Tests the shop editing screen, where the seeded expert recommends products, removes them from
 * the shop, deletes packages and saves. Each test first restarts the backend, so earlier changes
 * are gone. It opens the screen and waits for a stated number of recommended products, then
 * switches category tabs and taps the action or delete button of a cell found by product name.
 * Confirm dialogs are answered through the latest dialog. Results are checked both on screen and
 * in the lists the backend keeps on the expert's record.
 */
package cn.zalvoria.ui.shop;

import static cn.zalvoria.ui.ShopFragmentTest.cell;
import static cn.zalvoria.ui.ShopFragmentTest.products;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
import cn.zalvoria.app.util.SPUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopFragmentActivityTest extends BackendTestCase {

    /** Each test starts from the seed: the tests change the shop. */
    @Before
    public void freshBackend() {
        stopBackend();
        startBackend();
    }

    /** The controller of the last screen open started. */
    static ActivityController<ShopFragmentActivity> shop;

    /**
     * Opens the screen, keeps its controller in shop, and waits until the grid holds recommended
     * products; that count shows the first load has finished.
     */
    public static ShopFragmentActivity open(int recommended) {
        cacheSeedExpert();
        shop = Robolectric.buildActivity(ShopFragmentActivity.class, ShopFragmentActivity.newIntent()).setup();
        ShopFragmentActivity a = shop.get();
        waitFor(() -> products(a.findViewById(R.id.sticky_gridView)) == recommended);
        return a;
    }

    static GridView grid(Activity a) {
        return a.findViewById(R.id.sticky_gridView);
    }

    /**
     * Switches tab by id and waits for count products, so an earlier tab's reply can't pass for
     * this one.
     */
    static void tab(Activity a, int id, int count) {
        a.findViewById(id).performClick();
        waitFor(() -> products(grid(a)) == count);
    }

    static String oper(Activity a, String name) {
        return ((TextView) cell(grid(a), name).findViewById(R.id.btn_oper)).getText().toString();
    }

    /**
     * Presses the sure button of the last dialog shown, so it must follow directly on the tap that
     * opened that dialog.
     */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_layout_sure).performClick();
    }

    /** A list the backend keeps in the seeded expert's record. */
    public static List<String> held(String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement id : backend.expert("13800138000").getAsJsonArray(key)) out.add(id.getAsString());
        return out;
    }

    static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * A save passes only if the screen finishes, shows the success toast, and broadcasts
     * UPDATE_PRODUCT_DATA.
     */
    static void save(ShopFragmentActivity a) {
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "UPDATE_PRODUCT_DATA".equals(i.getAction())));
    }

    @Test
    public void recommendsAndUnrecommendsInTheCategoriesAndSaves() {
        // Recommend taps only relabel cells until the save. Afterwards 302 is in the backend list,
        // 102 is not, and 101 stays.
        ShopFragmentActivity a = open(14);
        tab(a, R.id.btn_food, 3);
        assertEquals("取消推荐", oper(a, "椰子鸡火锅"));
        assertEquals("无法推荐", oper(a, "张导私房黎家菜"));
        cell(grid(a), "椰子鸡火锅").findViewById(R.id.btn_oper).performClick();
        waitFor(() -> oper(a, "椰子鸡火锅").equals("推荐"));
        tab(a, R.id.btn_entertainment, 3);
        cell(grid(a), "天涯海角篝火晚会").findViewById(R.id.btn_oper).performClick();
        waitFor(() -> oper(a, "天涯海角篝火晚会").equals("取消推荐"));
        // the travel category's rows are labelled too
        tab(a, R.id.btn_travel, 1);
        assertEquals("取消推荐", oper(a, "三亚湾包车一日游"));
        // a refresh that can't reach the backend ends; a save says so and keeps the screen
        android.support.v4.widget.SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
        // Offline, a pull-down refresh starts and then ends by itself, and saving shows the
        // network error toast without finishing. Back online, the same save succeeds.
        offline(() -> {
            cn.zalvoria.ui.ShopFragmentTest.drag(swipe, 100, 900);
            assertTrue(swipe.isRefreshing());
            waitFor(() -> !swipe.isRefreshing());
            ShadowToast.reset();
            a.findViewById(R.id.btn_save).performClick();
            waitFor(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(a.isFinishing());
        save(a);
        List<String> held = held("shop_recommend");
        assertTrue(held.contains("302"));
        assertFalse(held.contains("102"));
        assertTrue(held.contains("101"));
    }

    @Test
    public void removesAProductFromTheShop() {
        ShopFragmentActivity a = open(14);
        tab(a, R.id.btn_food, 3);
        cell(grid(a), "海鲜大排档双人餐").findViewById(R.id.ig_del).performClick();
        confirm();
        waitFor(() -> "已移出店铺".equals(ShadowToast.getTextOfLatestToast()));
        // Removal reaches the backend at once: the food tab drops from 3 to 2 and 101 leaves
        // shop_store.
        assertEquals(2, products(grid(a)));
        assertFalse(held("shop_store").contains("101"));
        // the second removal is confirmed before the first one's reply: each reply removes its own product
        cell(grid(a), "张导私房黎家菜").findViewById(R.id.ig_del).performClick();
        confirm();
        cell(grid(a), "椰子鸡火锅").findViewById(R.id.ig_del).performClick();
        confirm();
        waitFor(() -> products(grid(a)) == 0);
        assertFalse(held("shop_store").contains("102"));
        assertFalse(held("shop_store").contains("103"));
    }

    @Test
    public void cancelsARecommendationAndDeletesAPackageOnSave() {
        ShopFragmentActivity a = open(14);
        cell(grid(a), "海鲜大排档双人餐").findViewById(R.id.btn_oper).performClick();
        // Cancelling a recommendation takes its cell off the grid, 14 to 13, and deleting a
        // package takes it to 12.
        confirm();
        assertEquals(13, products(grid(a)));
        assertEquals("删除组合", oper(a, "蜈支洲岛门票美食套餐"));
        cell(grid(a), "蜈支洲岛门票美食套餐").findViewById(R.id.btn_oper).performClick();
        confirm();
        assertEquals(12, products(grid(a)));
        save(a);
        assertFalse(held("shop_recommend").contains("101"));
        // the package is gone: the next visit shows the saved list only
        open(12);
    }

    @Test
    public void aRefusedCategoryIsNotKeptForTheNextVisit() {
        // An expired access token is stored in expert_data, so the food tab's request is refused
        // with the data error toast. A fresh open then loads the tab's 3 products.
        com.google.gson.JsonObject stale = backend.expert("13800138000");
        stale.addProperty("access_token", "expired");
        SPUtils.put("expert_data", stale.toString());
        ShopFragmentActivity a = Robolectric.buildActivity(ShopFragmentActivity.class, ShopFragmentActivity.newIntent()).setup().get();
        a.findViewById(R.id.btn_food).performClick();
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.network_data_error)));
        // logged in again, the tab loads its products
        tab(open(14), R.id.btn_food, 3);
    }

    @Test
    public void theRecommendTabShowsAgainAfterEveryRecommendationWasCancelled() {
        ShopFragmentActivity a = open(14);
        // Packages go first, then recommendations. Each shown cell with the label is clicked and
        // confirmed until none is shown or the grid is empty.
        for (String label : new String[]{"删除组合", "取消推荐"})
            for (View c = withOper(a, label); c != null && products(grid(a)) > 0; c = withOper(a, label)) {
                c.findViewById(R.id.btn_oper).performClick();
                confirm();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the next frame lays the grid out
            }
        assertEquals(0, products(grid(a)));
        // With nothing recommended the empty tip shows; recommending one food product brings the
        // recommend tab back to 1 with the grid visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tip).getVisibility());
        tab(a, R.id.btn_food, 3);
        cell(grid(a), "椰子鸡火锅").findViewById(R.id.btn_oper).performClick();
        tab(a, R.id.btn_recomm, 1);
        assertTrue(grid(a).isShown());
    }

    /** A shown cell whose action reads label, or null. */
    static View withOper(Activity a, String label) {
        // Only laid-out children are searched, so a cell outside the drawn area is not found.
        for (int i = 0; i < grid(a).getChildCount(); i++) {
            TextView oper = grid(a).getChildAt(i).findViewById(R.id.btn_oper);
            if (oper != null && label.contentEquals(oper.getText())) return grid(a).getChildAt(i);
        }
        return null;
    }

    @Test
    public void createsPackagesUpToFourPerScenicSpot() {
        ShopFragmentActivity a = open(14);
        tab(a, R.id.btn_food, 3);
        // 蜈支洲岛 already has four packages
        View wzz = null, tyhj = null;
        // Keeps the first cell under each of the two scenic headers; its group button starts a
        // package for that spot.
        for (int i = 0; i < grid(a).getChildCount(); i++) {
            TextView head = grid(a).getChildAt(i).findViewById(R.id.grid_head_tv);
            if (head != null && head.getText().toString().equals("蜈支洲岛") && wzz == null) wzz = grid(a).getChildAt(i);
            if (head != null && head.getText().toString().equals("天涯海角") && tyhj == null) tyhj = grid(a).getChildAt(i);
        }
        // For the spot that already has four packages, the button only shows the limit toast. The
        // other spot opens ShopGroupActivity with groupsid 2 and groupid "0".
        wzz.findViewById(R.id.group).performClick();
        waitFor(() -> "同一景区最多有4个打包产品哦～～".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
        tyhj.findViewById(R.id.group).performClick();
        Intent group = nextStarted(a);
        assertEquals(ShopGroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(2, group.getIntExtra("groupsid", 0));
        assertEquals("0", group.getStringExtra("groupid"));
    }

    @Test
    public void backAsksFirstAndTheMenuOpensTheProductLists() {
        ShopFragmentActivity a = open(14);
        // The floating button opens a menu whose scenic and person buttons start their list
        // screens.
        a.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_scenic).getVisibility());
        a.findViewById(R.id.btn_scenic).performClick();
        assertEquals(ShopScenicActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        a.findViewById(R.id.fab).performClick();
        a.findViewById(R.id.btn_person).performClick();
        assertEquals(ShopPersonActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // Back first shows a confirm dialog, and the screen finishes only once it is confirmed.
        a.findViewById(R.id.btn_back).performClick();
        assertFalse(a.isFinishing());
        confirm();
        assertTrue(a.isFinishing());
    }
}
