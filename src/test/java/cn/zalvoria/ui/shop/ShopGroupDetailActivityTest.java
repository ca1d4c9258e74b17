/*
 * A test that opens the detail screen for package 9001, checks its title, total and its two
 * product rows, then follows the purchase through the buy, contact and payment screens. At the end
 * it reads the order the backend stored to confirm the price, the package id and the number of
 * products.
 */
package cn.zalvoria.ui.shop;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.ProductsApi;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
public class ShopGroupDetailActivityTest extends Screens {

    @Test
    public void showsThePackageAndBuysIt() {
        cacheSeedExpert();
        ShopGroupDetailActivity group = Robolectric.buildActivity(ShopGroupDetailActivity.class,
                ShopGroupDetailActivity.newIntent("9001", "")).setup().get();
        ListView list = group.findViewById(R.id.listView);
        // The product rows arrive asynchronously, so the test waits until both are laid out.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("蜈支洲岛一日游套餐", text(group, R.id.title));
        // The header shows the bare total, with no currency sign. The rows below carry ¥, and 778
        // is the sum of the two products.
        assertEquals("778", text(group, R.id.tv_shop_price));
        assertEquals("海鲜大排档双人餐", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("¥580", text(list.getChildAt(1), R.id.tv_price));
        click(group, R.id.btn_buy);

        ShopProductBuyActivity buy = next(group, ShopProductBuyActivity.class);
        waitFor(() -> text(buy, R.id.shop_name).equals("蜈支洲岛一日游套餐"));
        // A package is bought as a whole, so the buy screen hides the add-to-cart button.
        assertEquals(View.GONE, buy.findViewById(R.id.btn_join_cart).getVisibility());
        click(buy, R.id.btn_cart_pay);

        PersonMsgActivity msg = next(buy, PersonMsgActivity.class);
        // The contact fields sit in the list header view that contactHeader returns, so they are
        // typed there and not on the activity itself.
        View head = contactHeader(msg);
        type(head, R.id.et_name, "李四");
        type(head, R.id.et_phone, "13912345678");
        type(head, R.id.et_idcard, "110101199001011237");
        click(msg, R.id.btn_pay);

        ShopProductPayActivity pay = next(msg, ShopProductPayActivity.class);
        // The payment screen receives the order id in its intent, and orderCopy looks that order
        // up in the backend's stored data.
        JsonObject order = ProductsApi.orderCopy(backend, pay.getIntent().getStringExtra("order_id"));
        assertEquals("778", order.get("price").getAsString());
        assertEquals("9001", order.get("package_id").getAsString());
        assertEquals(2, order.getAsJsonArray("products").size());
    }
}
