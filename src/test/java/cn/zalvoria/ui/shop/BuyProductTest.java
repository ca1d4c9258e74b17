/*
 * Drives the purchase flow from start to finish through Robolectric screens. A product page opens
 * the buy screen, whose type grid, quantity and date picker feed the order form, which then opens
 * the payment screen. Each step builds the next activity from the intent the previous one started,
 * using the shared Screens helpers. Assertions compare what each screen shows with the order
 * record the test backend holds. Payment is checked to stay unfinished until the backend marks the
 * order paid, and joining the cart is checked against the expert's cart.
 */
package cn.zalvoria.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.ProductsApi;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyProductTest extends Screens {

    /**
     * Opens product proId's detail page and waits until its title has loaded. It then taps buy and
     * returns the buy screen that the tap started.
     */
    static ShopProductBuyActivity buyScreen(String proId) {
        cacheSeedExpert();
        ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailActivity.newIntent(proId, false)).setup().get();
        waitFor(() -> text(d, R.id.title).length() > 0);
        click(d, R.id.btn_buy);
        return next(d, ShopProductBuyActivity.class);
    }

    @Test
    public void buysATypeFillsTheBuyerAndPaysOnceTheBillingAnswers() {
        ShopProductBuyActivity buy = buyScreen("101");
        GridView grid = buy.findViewById(R.id.product_grid);
        // The grid fills asynchronously, so two cells show that product 101's two types have
        // arrived; the first type is preselected, as the spec line shows.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("已选：双人套餐", text(buy, R.id.tv_spec));
        // a type's picture, blurred at half size, fills its whole row (Volley hands images over after a delay)
        ImageView picture = grid.getChildAt(0).findViewById(R.id.product_img);
        // Each pass advances the main looper by 100 ms so that delayed image deliveries run. It
        // then checks whether the shown bitmap is half the cell's measured width.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == picture.getMeasuredWidth() / 2;
        });
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // An alpha of 255 in the bottom-right pixel shows the scaled picture reaches the far
        // corner of the row instead of leaving a transparent margin.
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1)));
        // Choosing the second type switches the price to ¥368, and the add button raises the
        // quantity from 1 to 2.
        grid.getChildAt(1).findViewById(R.id.item_main).performClick();
        assertEquals("¥368", text(buy, R.id.shop_price));
        click(buy, R.id.btn_add);
        assertEquals("2", text(buy, R.id.tv_num));
        click(buy, R.id.tv_selct_time);
        // Months are zero-based, so updateDate(2030, 0, 20) is 20 January; the label reads
        // 2030-01-20 once the positive button has been handled.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 0, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(buy, R.id.tv_selct_time).equals("2030-01-20"));
        click(buy, R.id.btn_cart_pay);

        PersonMsgActivity msg = next(buy, PersonMsgActivity.class);
        // The order total is the type price times the quantity: 368 × 2 = 736.
        assertEquals("736", text(msg, R.id.price));
        View head = contactHeader(msg);
        assertEquals(View.VISIBLE, head.findViewById(R.id.lay_idcard).getVisibility());
        type(head, R.id.et_name, "李四");
        type(head, R.id.et_idcard, "110101199001011237");
        // With name and ID filled but no phone, paying is refused with the phone toast and nothing
        // is started.
        click(msg, R.id.btn_pay);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(msg).peekNextStartedActivity());
        type(head, R.id.et_phone, "13912345678");
        click(msg, R.id.btn_pay);

        ShopProductPayActivity pay = next(msg, ShopProductPayActivity.class);
        // The order is read back by the id the payment screen received; status "10" is what the
        // new unpaid order holds.
        String orderId = pay.getIntent().getStringExtra("order_id");
        JsonObject order = ProductsApi.orderCopy(backend, orderId);
        assertEquals("736", order.get("price").getAsString());
        assertEquals("10", order.get("status").getAsString());
        assertEquals("李四", order.get("contact_name").getAsString());
        JsonObject item = order.getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("海鲜大排档双人餐 四人套餐", item.get("pro_name").getAsString());
        assertEquals("2", item.get("num").getAsString());
        assertEquals("2030-01-20", item.get("finish_date").getAsString());

        waitFor(() -> text(pay, R.id.need_more_money).equals("¥736"));
        // Paying through zfb before the backend records payment shows the unfinished-payment toast
        // and leaves the status at "10".
        click(pay, R.id.pay_zfb);
        click(pay, R.id.btn_pay);
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", ProductsApi.orderCopy(backend, orderId).get("status").getAsString());

        // Once the backend marks the order paid, the same button succeeds: the success tip appears
        // and zfb is stored as the pay type.
        ProductsApi.setPaid(backend, orderId);
        click(pay, R.id.btn_pay);
        waitFor(() -> pay.findViewById(R.id.tv_tip) != null);
        assertEquals("支付成功", text(pay, R.id.tv_tip));
        assertEquals("¥736", text(pay, R.id.tv_money));
        assertEquals("zfb", ProductsApi.orderCopy(backend, orderId).get("pay_type").getAsString());
    }

    @Test
    public void addsTheChosenTypeToTheCart() {
        ShopProductBuyActivity buy = buyScreen("501");
        GridView grid = buy.findViewById(R.id.product_grid);
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.item_main).performClick();
        // The last entry of the expert's cart on the backend must carry the chosen type's full
        // name and its price of 800.
        click(buy, R.id.btn_join_cart);
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        com.google.gson.JsonArray cart = backend.expert("13800138000").getAsJsonArray("cart");
        JsonObject added = cart.get(cart.size() - 1).getAsJsonObject();
        assertEquals("三亚湾包车一日游 七座商务车", added.get("name").getAsString());
        assertEquals("800", added.get("price").getAsString());
    }
}
