/*
 * A test of the ticket screen reached from buying product 603. It adds holders, each with a ticket
 * count, and checks that the total is the count times the 68 ticket price and that fewer than two
 * tickets are refused. It edits one holder and deletes another through rows swiped open, then
 * reads the stored order. The helpers fill and save the holder form and send a synthetic leftward
 * swipe to a list row.
 */
package cn.zalvoria.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ProductsApi;
import cn.zalvoria.R;
import cn.zalvoria.app.widget.SwipeListView;

@RunWith(RobolectricTestRunner.class)
public class TicketBuyActivityTest extends Screens {

    /**
     * The form's fields are typed through the window's decor view. countButton picks the holder's
     * ticket count before saving.
     */
    static void addHolder(TicketBuyActivity a, String name, String tel, int countButton) {
        click(a, R.id.layout_add);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_addmsg).getVisibility());
        type(a.getWindow().getDecorView(), R.id.et_name, name);
        type(a.getWindow().getDecorView(), R.id.et_phone, tel);
        click(a, countButton);
        click(a, R.id.save);
    }

    /** Swipes the holder row at this position to the left and returns it. */
    static View swipeOpen(TicketBuyActivity a, int position) {
        // The swipe is sent to the SwipeListView, which decides from the gesture whether to open
        // the row.
        SwipeListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() > position);
        View row = list.getChildAt(position);
        // The gesture runs along the row's vertical middle, from x 250 to 40 over 50 ms, in three
        // moves followed by the up event.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = {250, 200, 120, 40};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xs[3], y, 0));
        // A fully opened row is scrolled by exactly the width of its right-hand action area, which
        // exposes the edit and delete buttons.
        assertEquals(list.getRightViewWidth(), row.getScrollX());
        return row;
    }

    @Test
    public void ordersTicketsForHoldersAddedEditedAndSwipedAway() {
        ShopProductBuyActivity buy = BuyProductTest.buyScreen("603");
        waitFor(() -> text(buy, R.id.shop_price).equals("¥68"));
        // Ticket products hide the quantity picker on the buy screen, since the counts are entered
        // per holder.
        assertEquals(View.GONE, buy.findViewById(R.id.num_layout).getVisibility());
        click(buy, R.id.btn_cart_pay);
        TicketBuyActivity a = next(buy, TicketBuyActivity.class);

        addHolder(a, "张三", "13911112222", R.id.btn_t1);
        // One holder with btn_t1 gives one ticket, 68 yuan.
        assertEquals("68元 (共1张票）", text(a, R.id.price));
        click(a, R.id.img_teach);
        click(a, R.id.btn_pay);
        // Paying with a single ticket is refused by the two-ticket minimum.
        assertEquals("门票一次购买不得少于2张", ShadowToast.getTextOfLatestToast());
        addHolder(a, "王五", "13933334444", R.id.btn_t2);
        // The second holder, saved with btn_t2, brings the total to 3 tickets: 3 × 68 = 204.
        assertEquals("204元 (共3张票）", text(a, R.id.price));

        // editing keeps the holder's count unless another one is chosen
        swipeOpen(a, 2).findViewById(R.id.msg_editor).performClick();
        // The editor opens on the swiped holder's saved values.
        assertEquals("王五", text(a, R.id.et_name));
        type(a.getWindow().getDecorView(), R.id.et_name, "王小五");
        click(a, R.id.save);
        // The total stays at 204 after the edit because only the name changed.
        assertEquals("204元 (共3张票）", text(a, R.id.price));

        swipeOpen(a, 1).findViewById(R.id.msg_del).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        // Deleting the first holder after the confirm dialog drops one ticket: 204 − 68 = 136.
        assertEquals("136元 (共2张票）", text(a, R.id.price));

        click(a, R.id.btn_pay);
        ShopProductPayActivity pay = next(a, ShopProductPayActivity.class);
        JsonObject order = ProductsApi.orderCopy(backend, pay.getIntent().getStringExtra("order_id"));
        assertEquals("136", order.get("price").getAsString());
        assertEquals("136", order.getAsJsonArray("products").get(0).getAsJsonObject().get("price").getAsString());
        JsonArray visitors = order.getAsJsonArray("visitors");
        // Only the edited holder remains, with its two tickets, so the order has a single visitor
        // with num 2.
        assertEquals(1, visitors.size());
        assertEquals("王小五", visitors.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("2", visitors.get(0).getAsJsonObject().get("num").getAsString());

        // the holders as last saved come back with their total
        TicketBuyActivity again = Robolectric.buildActivity(TicketBuyActivity.class, a.getIntent()).setup().get();
        // Rebuilding the screen from the same intent restores the saved holders.
        assertEquals("204元 (共3张票）", text(again, R.id.price));
        assertTrue(order.getAsJsonArray("products").get(0).getAsJsonObject().get("pro_name").getAsString().contains("天涯海角门票"));
    }
}
