/*
 * Robolectric tests of OrderDetailActivity against the test backend, one test per order shape.
 * They cover ticket rows of product orders; accepting, refusing, fulfilling and completing service
 * orders; paying or cancelling unpaid orders; ticket refunds; and accepting a buyer's refund. Each
 * test opens the screen through open, acts through buttons and dialogs, and then checks both the
 * views and the backend's stored order through ProductsApi.orderCopy.
 */
package cn.zalvoria.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ProductsApi;
import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.ui.shop.ProductDetailActivity;
import cn.zalvoria.ui.shop.ShopProductPayActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends BackendTestCase {

    /**
     * Calls cacheSeedExpert before building the activity and returns only after lay_content turns
     * visible, so callers can read the loaded fields directly.
     */
    private static OrderDetailActivity open(String id, String userId, int type) {
        cacheSeedExpert();
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
                OrderDetailActivity.newIntetent(id, userId, type)).setup().get();
        waitFor(() -> a.findViewById(R.id.lay_content).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Button button(OrderDetailActivity a, int id) {
        return a.findViewById(id);
    }

    /** The row views of the order's item list. */
    private static View row(OrderDetailActivity a, int position) {
        ListView list = a.findViewById(R.id.product_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String status(String orderId) {
        // Reads the status from the backend's copy of the order rather than the screen, so
        // assertions check what the requests changed.
        return ProductsApi.orderCopy(backend, orderId).get("status").getAsString();
    }

    private static String serviceStatus(String orderId) {
        return ProductsApi.orderCopy(backend, orderId).getAsJsonObject("service").get("status").getAsString();
    }

    /** Answers the confirm dialog (CustomDialog) with its yes button. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_layout_sure).performClick();
    }

    @Test
    public void showsAProductOrderAndItsItems() {
        OrderDetailActivity a = open("9002", "0", 0);
        assertEquals("订单编号：D202611029002", text(a.getWindow().getDecorView(), R.id.tv_order_no));
        assertEquals("身份证号：110101199001011237", text(a.getWindow().getDecorView(), R.id.tv_order_idcard));
        View item = row(a, 0);
        assertEquals("蜈支洲岛门票", text(item, R.id.oder_title));
        assertEquals("2030年05月01日", text(item, R.id.oder_date));
        assertEquals("3人", text(item, R.id.oder_num));
        assertEquals("88214（取票辅助码）", text(item, R.id.oder_checknum));
        // oder_cancel is visible on this own order's ticket row, and the refund test below starts
        // from it.
        assertEquals(View.VISIBLE, item.findViewById(R.id.oder_cancel).getVisibility());
        item.findViewById(R.id.oder_img).performClick();
        assertEquals(ProductDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // ig_cell starts an ACTION_DIAL intent carrying the phone as a tel: URI, rather than
        // placing the call.
        a.findViewById(R.id.ig_cell).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());

        a.findViewById(R.id.btn_back).performClick();
        // Here back opens MainActivity, while in the service-order test back only finishes the
        // activity, so both paths are pinned.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsAServiceOrderWithItsServiceRowAndAcceptsIt() {
        // Opened with type 1, the list shows one service row instead of product items.
        OrderDetailActivity a = open("9008", "3002", 1);
        assertEquals("备注：两位老人，走慢一点", text(a.getWindow().getDecorView(), R.id.tv_remark));
        ListView list = a.findViewById(R.id.product_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("待接单", text(row(a, 0), R.id.tv_status));
        assertEquals(View.VISIBLE, button(a, R.id.btn_accept_orders).getVisibility());

        a.findViewById(R.id.btn_accept_orders).performClick();
        confirm();
        // After the confirm dialog, the accept request runs asynchronously, so the test waits for
        // btn_accept_orders to take its new label. The other button switches to fulfilment and the
        // service status becomes "30".
        waitFor(() -> "订单提醒".equals(button(a, R.id.btn_accept_orders).getText().toString()));
        assertEquals("履约", button(a, R.id.btn_rejection_order).getText().toString());
        assertEquals("30", serviceStatus("9008"));

        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesAServiceOrder() {
        OrderDetailActivity a = open("9014", "3008", 0);
        a.findViewById(R.id.btn_rejection_order).performClick();
        confirm();
        // Refusing sets the service status to "40" and the order status to "70", and hides the
        // whole lay_oper bar.
        waitFor(() -> a.findViewById(R.id.lay_oper).getVisibility() == View.GONE);
        assertEquals("40", serviceStatus("9014"));
        assertEquals("70", status("9014"));
    }

    @Test
    public void fulfilsAndCompletesAServiceOrder() {
        OrderDetailActivity a = open("9009", "3003", 0);
        // Fulfilment needs no confirm dialog. One click moves the service to "50" and relabels the
        // same button for completion. A second click stores "60", hides lay_oper and shows the
        // success status.
        a.findViewById(R.id.btn_rejection_order).performClick();
        waitFor(() -> "完成".equals(button(a, R.id.btn_rejection_order).getText().toString()));
        assertEquals("50", serviceStatus("9009"));
        a.findViewById(R.id.btn_rejection_order).performClick();
        waitFor(() -> a.findViewById(R.id.lay_oper).getVisibility() == View.GONE);
        assertEquals("60", serviceStatus("9009"));
        assertEquals("已成功", text(a.getWindow().getDecorView(), R.id.btn_status));
    }

    @Test
    public void savesAReminderAndShowsItAgain() {
        OrderDetailActivity a = open("9015", "3009", 0);
        a.findViewById(R.id.btn_accept_orders).performClick();
        // The reminder settings open in a PopupWindow, fetched through the application shadow as
        // the latest one shown.
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        ((CheckBox) popup.getContentView().findViewById(R.id.chk_sms)).setChecked(true);
        ((CheckBox) popup.getContentView().findViewById(R.id.chk_ear_day)).setChecked(true);
        popup.getContentView().findViewById(R.id.btn_save_remind).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, popup.isShowing());

        // A second activity for the same order checks that the backend stored the reminder. Its
        // checkboxes fill in asynchronously, so the test waits for the first box before reading
        // the others, and chk_app must stay unchecked.
        OrderDetailActivity b = open("9015", "3009", 0);
        b.findViewById(R.id.btn_accept_orders).performClick();
        View again = shadowOf(b.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> ((CheckBox) again.findViewById(R.id.chk_sms)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chk_ear_day)).isChecked());
        assertEquals(false, ((CheckBox) again.findViewById(R.id.chk_app)).isChecked());
    }

    @Test
    public void paysOrCancelsAnOwnUnpaidOrder() {
        OrderDetailActivity a = open("9001", "0", 0);
        // Order 9001 is unpaid, so btn_rejection_order acts as the pay button and btn_right_oper
        // cancels the order.
        assertEquals("待支付", text(a.getWindow().getDecorView(), R.id.btn_status));
        assertEquals("立即支付", button(a, R.id.btn_rejection_order).getText().toString());
        a.findViewById(R.id.btn_rejection_order).performClick();
        assertEquals(ShopProductPayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.btn_right_oper).performClick();
        confirm();
        // Cancelling after the confirm dialog closes the order with stored status "70" and hides
        // both the operation bar and the cancel button.
        waitFor(() -> "已关闭".equals(text(a.getWindow().getDecorView(), R.id.btn_status)));
        assertEquals("70", status("9001"));
        assertEquals(View.GONE, a.findViewById(R.id.lay_oper).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_right_oper).getVisibility());
    }

    @Test
    public void requestsARefundOfTheAllowedNumberOfTickets() {
        OrderDetailActivity a = open("9002", "0", 0);
        row(a, 0).findViewById(R.id.oder_cancel).performClick();
        // The cancel click on a ticket row fetches the refund rules first, so the test waits for a
        // dialog that has a msg view. Its text must mention a full refund.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.msg).contains("全额退款"));
        // Accepting the rules opens the ticket-count dialog, whose tv_num shows the refundable
        // maximum: 3 for this order.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("3", text(dialog, R.id.tv_num));

        ((EditText) dialog.findViewById(R.id.et_num)).setText("12345678901");
        assertEquals("您当前最多可退3张票", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("您当前最多可退3张票", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_num)).setText("4");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("您当前最多可退3张票", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_num)).setText("2");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "50".equals(status("9002")));
        JsonObject item = ProductsApi.orderCopy(backend, "9002").getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("40", item.get("status").getAsString());
        assertEquals(2, item.get("refund_number").getAsInt());

        // a ticket of product 2 (category 6): the limit is the day's refundable number, with its hint
        Dialog last = ShadowDialog.getLatestDialog();
        OrderDetailActivity t = open("9016", "0", 0);
        row(t, 0).findViewById(R.id.oder_cancel).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        Dialog rules = ShadowDialog.getLatestDialog();
        rules.findViewById(R.id.btn_ok).performClick();
        // The ticket dialog appears asynchronously here, so the test waits for a dialog other than
        // rules. For 9016 the maximum is 4 and tv_hint is visible; 5 is refused and exactly 4 is
        // accepted.
        waitFor(() -> ShadowDialog.getLatestDialog() != rules);
        View tickets = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, tickets.findViewById(R.id.tv_hint).getVisibility());
        assertEquals("4", text(tickets, R.id.tv_num));
        ((EditText) tickets.findViewById(R.id.et_num)).setText("5");
        tickets.findViewById(R.id.btn_ok).performClick();
        assertEquals("您当前最多可退4张票", ShadowToast.getTextOfLatestToast());
        ((EditText) tickets.findViewById(R.id.et_num)).setText("4");
        tickets.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "50".equals(status("9016")));
        assertEquals(4, ProductsApi.orderCopy(backend, "9016").getAsJsonArray("products").get(0).getAsJsonObject().get("refund_number").getAsInt());
    }

    @Test
    public void acceptsABuyersRefund() {
        // Opened for user 3001, order 9007's row hides oder_cancel and offers oder_baok, whose
        // dialog asks for agreement to the refund.
        OrderDetailActivity a = open("9007", "3001", 0);
        View item = row(a, 0);
        assertEquals(View.GONE, item.findViewById(R.id.oder_cancel).getVisibility());
        item.findViewById(R.id.oder_baok).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("同意退款", text(dialog, R.id.title));
        assertEquals("取消", text(dialog, R.id.btn_cancel));
        assertEquals("确定", text(dialog, R.id.btn_ok));
        // Confirming stores item status "50" with refund_money 1160, sets the order to "60", and
        // hides oder_baok on the same row view.
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, item.findViewById(R.id.oder_baok).getVisibility());
        JsonObject stored = ProductsApi.orderCopy(backend, "9007").getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("50", stored.get("status").getAsString());
        assertEquals(1160, stored.get("refund_money").getAsInt());
        assertEquals("60", status("9007"));
    }
}
