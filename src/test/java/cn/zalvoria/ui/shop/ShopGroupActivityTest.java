/*
 * Robolectric tests drive the package-editing screen against a backend that is stopped and
 * restarted before each test. The helpers collect the view pager's GridViews to find a product
 * cell by name, open the screen and block until a named product is laid out, and read the
 * total-price label. The tests cover four flows: a package is created from the decorated shop and
 * appears there after the result comes back; a product is removed from the chosen list; a save
 * fails when the package was deleted on the server; and an existing package is edited, saved and
 * reopened.
 */
package cn.zalvoria.ui.shop;

import static cn.zalvoria.ui.ShopFragmentTest.products;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopGroupActivityTest extends BackendTestCase {

    /** Each test starts from the seed: the tests save packages. */
    @Before
    public void freshBackend() {
        stopBackend();
        startBackend();
    }

    /**
     * Walks the tree depth-first and appends every GridView to out in child order. It does not
     * descend into a GridView it has found, so a grid nested inside another grid is not collected.
     */
    static void grids(View v, List<GridView> out) {
        if (v instanceof GridView) out.add((GridView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) grids(((ViewGroup) v).getChildAt(i), out);
    }

    /** The cell of a product on any of the six category pages. */
    static View product(Activity a, String name) {
        // The search only sees cells that are currently laid out as children, so a page that has
        // not been built yet gives null rather than a failure; callers wait on this.
        List<GridView> grids = new ArrayList<>();
        grids(a.findViewById(R.id.viewpager), grids);
        for (GridView g : grids)
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children without a tv_name view, such as header cells, give null here and are
                // skipped.
                TextView tv = g.getChildAt(i).findViewById(R.id.tv_name);
                if (tv != null && name.contentEquals(tv.getText())) return g.getChildAt(i);
            }
        return null;
    }

    static ShopGroupActivity open(Intent intent, String shown) {
        // setup() runs the activity through create, start and resume before the wait begins.
        ShopGroupActivity a = Robolectric.buildActivity(ShopGroupActivity.class, intent).setup().get();
        // The category pages fill asynchronously, so the screen is usable only once the named
        // product's cell exists.
        waitFor(() -> a.findViewById(R.id.viewpager) != null && product(a, shown) != null);
        return a;
    }

    static String price(Activity a) {
        // The label holds the whole text, currency sign included, for example "总计  ￥248" with two
        // spaces, so tests compare it verbatim.
        return ((TextView) a.findViewById(R.id.group_price)).getText().toString();
    }

    @Test
    public void createsAPackageThatTheDecoratedShopThenShows() {
        ShopFragmentActivity shop = ShopFragmentActivityTest.open(14);
        ShopFragmentActivityTest.tab(shop, R.id.btn_food, 3);
        View head = null;
        GridView grid = ShopFragmentActivityTest.grid(shop);
        // The loop stops at the first header cell titled 天涯海角. If no header matches, head stays
        // null and the click below throws.
        for (int i = 0; i < grid.getChildCount() && head == null; i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.grid_head_tv);
            if (t != null && "天涯海角".contentEquals(t.getText())) head = grid.getChildAt(i);
        }
        head.findViewById(R.id.group).performClick();
        // The intent the group button started is captured so that it can both open the package
        // screen and, later, be matched with the returned result.
        Intent intent = ShopFragmentActivityTest.nextStarted(shop);
        // Pausing the shop before the package screen runs matches leaving it, so the resume
        // further down replays the return.
        ShopFragmentActivityTest.shop.pause();

        ShopGroupActivity a = open(intent, "椰子鸡火锅");
        product(a, "椰子鸡火锅").findViewById(R.id.btn_join).performClick();
        // With one product joined and no title, the save is refused for the missing name first.
        // The product count is only checked once a title is present.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入打包商品的名称", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.group_title)).setText("天涯海角美食夜");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("至少要有2个产品哦", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_entertainment).performClick();
        product(a, "天涯海角篝火晚会").findViewById(R.id.btn_join).performClick();
        // The total adds the prices of the two joined products, one from the food page and one
        // from the entertainment page.
        assertEquals("总计  ￥248", price(a));
        a.findViewById(R.id.btn_save).performClick();
        // Saving goes through the backend and finishes the screen only when the reply is handled.
        waitFor(a::isFinishing);
        assertEquals(ShopGroupActivity.SHOP_GROUP, shadowOf(a).getResultCode());

        // back in the decorated shop (the result comes before the resume) the recommend tab reloads
        // with the new package
        shadowOf(shop).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        ShopFragmentActivityTest.shop.resume();
        // The recommend grid is polled until it reloads with 15 products. This count holds only
        // once the new package has been added.
        waitFor(() -> products(ShopFragmentActivityTest.grid(shop)) == 15);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.btn_line1).getVisibility());
        // cell fails the test if no cell in the grid carries the new package's name.
        cn.zalvoria.ui.ShopFragmentTest.cell(ShopFragmentActivityTest.grid(shop), "天涯海角美食夜");
    }

    /** The row of a chosen product in the list under the pages. */
    static View chosen(Activity a, String name) {
        // Unlike product, this fails at once with an AssertionError when no row matches. The cast
        // assumes every row has a tv_name view.
        ViewGroup list = a.findViewById(R.id.group_listView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText())) return list.getChildAt(i);
        throw new AssertionError("not chosen: " + name);
    }

    static int icon(View cell) {
        // The Robolectric shadow reports which drawable resource the join button's image was made
        // from, which tells a selected product from an unselected one.
        return shadowOf(((ImageView) cell.findViewById(R.id.btn_join)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void removingAChosenProductDeselectsItOnItsOwnPage() {
        cacheSeedExpert();
        ShopGroupActivity a = open(ShopGroupActivity.newIntent(4, "蜈支洲岛", "9001"), "海鲜大排档双人餐");
        // the entertainment page is shown; the food page holds 海鲜大排档双人餐
        chosen(a, "海鲜大排档双人餐").findViewById(R.id.ig_del).performClick();
        // Package 9001 starts at 778 and 海鲜大排档双人餐 accounts for 198 of it, so deleting its row
        // leaves 778 − 198 = 580.
        assertEquals("总计  ￥580", price(a));
        waitFor(() -> true);
        // Removing the row from the list also resets the join icon on the food page to normal1.
        assertEquals(R.drawable.normal1, icon(product(a, "海鲜大排档双人餐")));
        product(a, "海鲜大排档双人餐").findViewById(R.id.btn_join).performClick();
        // Joining it again from the page adds the 198 back: 580 + 198 = 778.
        assertEquals("总计  ￥778", price(a));
    }

    @Test
    public void aRefusedSaveIsShownAndTheScreenStays() throws Exception {
        cacheSeedExpert();
        ShopGroupActivity a = open(ShopGroupActivity.newIntent(4, "蜈支洲岛", "9002"), "蜈支洲岛潜水体验");
        // meanwhile the package was deleted, e.g. on another device
        post("package/delete-package", "expert_id=1&access_token=" + backend.expert("13800138000").get("access_token").getAsString() + "&package_id[0]=9002");
        a.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "打包产品不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refused save only shows the server's message; the screen stays open so the edits are
        // not lost.
        assertFalse(a.isFinishing());
    }

    @Test
    public void editsAPackageAndHighlightsTheTravelPage() {
        cacheSeedExpert();
        ShopGroupActivity a = open(ShopGroupActivity.newIntent(4, "蜈支洲岛", "9001"), "海鲜大排档双人餐");
        // An existing package opens with its stored title already in the name field.
        assertEquals("蜈支洲岛一日游套餐", ((EditText) a.findViewById(R.id.group_title)).getText().toString());
        assertEquals("总计  ￥778", price(a));
        product(a, "海鲜大排档双人餐").findViewById(R.id.btn_join).performClick();
        assertEquals("总计  ￥580", price(a));
        waitFor(() -> product(a, "蜈支洲岛门票") != null); // the category pages load one by one
        product(a, "蜈支洲岛门票").findViewById(R.id.btn_join).performClick();
        // The ticket adds 144 to the 580 left after the first change: 580 + 144 = 724.
        assertEquals("总计  ￥724", price(a));
        a.findViewById(R.id.btn_travel).performClick();
        // The tapped category button is highlighted by switching its text to the btn_bg colour.
        assertEquals(a.getResources().getColor(R.color.btn_bg), ((TextView) a.findViewById(R.id.btn_travel)).getCurrentTextColor());
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);

        // The reopened screen waits for 蜈支洲岛门票 because the saved package now contains it, and the
        // 724 total shows the edit was stored.
        ShopGroupActivity again = open(ShopGroupActivity.newIntent(4, "蜈支洲岛", "9001"), "蜈支洲岛门票");
        assertEquals("总计  ￥724", price(again));
    }
}
