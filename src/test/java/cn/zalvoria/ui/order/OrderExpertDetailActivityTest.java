/*
 * Tests OrderExpertDetailActivity, the screen that rows of the product-orders tab open. open
 * caches the seed expert, builds the screen for an order id, and waits until tv_order_no is
 * filled. One test verifies consume codes, first a wrong one and then the right one. The other
 * accepts a buyer's refund through the confirm dialog.
 */
package cn.zalvoria.ui.order;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
public class OrderExpertDetailActivityTest extends BackendTestCase {

    private static OrderExpertDetailActivity open(String orderId) {
        cacheSeedExpert();
        OrderExpertDetailActivity a = Robolectric.buildActivity(OrderExpertDetailActivity.class,
                OrderExpertDetailActivity.newIntent(orderId)).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_order_no)).length() > 0);
        return a;
    }

    private static String text(OrderExpertDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void verifiesTheConsumeCodeAndRefusesAWrongOne() {
        OrderExpertDetailActivity a = open("8001");
        assertEquals("待消费", text(a, R.id.btn_status));
        assertEquals("胡同骑行半日游", text(a, R.id.order_title));
        assertEquals("2030年04月01日", text(a, R.id.order_date));
        a.findViewById(R.id.order_cancel).performClick();
        // No submit button is clicked: typing the code into the dialog's input is enough to send
        // it for verification.
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.inputView);

        input.setText("135791");
        waitFor(() -> "消费码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code clears the input and leaves the status unchanged, so the same field can
        // take the next try.
        assertEquals("", input.getText().toString());
        assertEquals("待消费", text(a, R.id.btn_status));

        input.setText("135790");
        waitFor(() -> "已消费".equals(text(a, R.id.btn_status)));
        // The correct code changes the status, shows a success toast and hides order_cancel.
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.order_cancel).getVisibility());
    }

    @Test
    public void acceptsTheBuyersRefund() {
        OrderExpertDetailActivity a = open("8003");
        assertEquals("退款中", text(a, R.id.btn_status));
        assertEquals(View.GONE, a.findViewById(R.id.order_cancel).getVisibility());
        a.findViewById(R.id.order_baok).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("同意退款", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "已退款".equals(text(a, R.id.btn_status)));
        // After the refund is agreed, order_cancelmoney shows the refunded 450 and order_baok is
        // hidden.
        assertEquals("有450元退款", text(a, R.id.order_cancelmoney));
        assertEquals(View.GONE, a.findViewById(R.id.order_baok).getVisibility());
    }
}
