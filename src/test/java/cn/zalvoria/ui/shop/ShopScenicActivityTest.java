package cn.zalvoria.ui.shop;

import static cn.zalvoria.ui.ShopFragmentTest.cell;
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

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;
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
        return v instanceof PullToRefreshGridView ? ((PullToRefreshGridView) v).getRefreshableView() : (ViewGroup) v;
    }

    /** The join/leave button of a shown product, once it is shown. */
    static Button oper(Activity a, String name) {
        waitFor(() -> {
            try {
                return cell(grid(a), name) != null;
            } catch (AssertionError e) {
                return false;
            }
        });
        return cell(grid(a), name).findViewById(R.id.btn_oper);
    }

    @Test
    public void spotProductsJoinAndLeaveTheShopByCategory() {
        ShopScenicActivity a = Robolectric.buildActivity(ShopScenicActivity.class, ShopScenicActivity.newIntent()).setup().get();
        assertEquals("移出商城", oper(a, "蜈支洲岛潜水体验").getText().toString());
        // the first-use overlay goes on a tap
        assertEquals(View.VISIBLE, a.findViewById(R.id.teach).getVisibility());
        a.findViewById(R.id.teach).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.teach).getVisibility());

        a.findViewById(R.id.title).performClick();
        ListView spots = a.findViewById(R.id.jq_list);
        waitFor(() -> spots.getAdapter() != null && spots.getAdapter().getCount() == 4);
        spots.performItemClick(spots.getChildAt(1), 1, 1);
        assertEquals("天涯海角", ((TextView) a.findViewById(R.id.title)).getText().toString());
        oper(a, "天涯海角篝火晚会").performClick();
        confirm();
        waitFor(() -> !held("shop_store").contains("302"));

        a.findViewById(R.id.btn_shopping).performClick();
        assertEquals("加入商城", oper(a, "黎锦手工艺品").getText().toString());
        oper(a, "黎锦手工艺品").performClick();
        waitFor(() -> held("shop_store").contains("402"));

        a.findViewById(R.id.btn_travel).performClick();
        oper(a, "三亚湾包车一日游");
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_line7).getVisibility());
    }

    @Test
    public void addsAllOfTheSpotsProducts() {
        ShopScenicActivity a = Robolectric.buildActivity(ShopScenicActivity.class, ShopScenicActivity.newIntent()).setup().get();
        oper(a, "蜈支洲岛潜水体验");
        assertFalse(held("shop_store").contains("201"));
        a.findViewById(R.id.btn_onekeyadd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "已加入1件产品".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(held("shop_store").contains("201"));
    }

    @Test
    public void expertProductsJoinTheShopByCategory() {
        ShopPersonActivity a = Robolectric.buildActivity(ShopPersonActivity.class, ShopPersonActivity.newIntent()).setup().get();
        assertEquals("移出商城", oper(a, "张导带你赶海").getText().toString());
        a.findViewById(R.id.btn_travel).performClick();
        assertEquals("加入商城", oper(a, "张导亚龙湾徒步向导").getText().toString());
        oper(a, "张导亚龙湾徒步向导").performClick();
        waitFor(() -> held("shop_store").contains("502"));
    }
}
