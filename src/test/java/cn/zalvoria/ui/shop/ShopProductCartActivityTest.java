/*
 * A test that checks out two of the three cart items as a single order. It first shows that paying
 * with nothing selected only raises a toast. It then selects one row by tapping it and another by
 * its checkbox, and confirms the backend order and the remaining cart.
 */
package cn.zalvoria.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.ProductsApi;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
public class ShopProductCartActivityTest extends Screens {

    @Test
    public void checksOutTwoCartItemsInOneOrder() {
        cacheSeedExpert();
        ShopProductCartActivity cart = Robolectric.buildActivity(ShopProductCartActivity.class,
                ShopProductCartActivity.newIntent()).setup().get();
        ListView list = cart.findViewById(R.id.listView);
        // The cart loads from the backend, so the test waits until all three rows are laid out.
        waitFor(() -> list.getChildCount() == 3);
        click(cart, R.id.btn_cart_pay);
        assertEquals("请选择要结算的产品", ShadowToast.getTextOfLatestToast());
        // The refused checkout must not start any screen.
        assertNull(shadowOf(cart).peekNextStartedActivity());

        // Tapping a row and tapping its checkbox both select an item, and the test uses one of
        // each.
        list.getChildAt(0).performClick();
        list.getChildAt(1).findViewById(R.id.ck_checkbox).performClick();
        // The total covers only the two selected items.
        assertEquals("合计：¥836", text(cart, R.id.tv_money));
        click(cart, R.id.btn_cart_pay);

        PersonMsgActivity msg = next(cart, PersonMsgActivity.class);
        ListView items = msg.findViewById(R.id.shop_list);
        // The contact screen fills its list asynchronously, so the test waits until the adapter
        // reports three entries before it reads the total.
        waitFor(() -> items.getAdapter().getCount() == 3);
        assertEquals("836", text(msg, R.id.price));
        View head = contactHeader(msg);
        type(head, R.id.et_name, "李四");
        type(head, R.id.et_phone, "13912345678");
        type(head, R.id.et_idcard, "110101199001011237");
        click(msg, R.id.btn_pay);

        ShopProductPayActivity pay = next(msg, ShopProductPayActivity.class);
        JsonObject order = ProductsApi.orderCopy(backend, pay.getIntent().getStringExtra("order_id"));
        assertEquals("836", order.get("price").getAsString());
        assertEquals(2, order.getAsJsonArray("products").size());
        // Checked-out items leave the stored cart; only the unselected item, with id 3, remains.
        JsonArray left = backend.expert("13800138000").getAsJsonArray("cart");
        assertEquals(1, left.size());
        assertEquals("3", left.get(0).getAsJsonObject().get("id").getAsString());
    }
}
