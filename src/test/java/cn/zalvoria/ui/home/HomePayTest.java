/*
 * Creates an unpaid order by posting straight to the test backend's create-order endpoint. It then
 * opens the home tab and expects that order first in the recent orders card, with a pay button
 * that starts the pay screen.
 */
package cn.zalvoria.ui.home;

import static cn.zalvoria.ui.home.HomeTabTest.home;
import static cn.zalvoria.ui.home.HomeTabTest.row;
import static cn.zalvoria.ui.home.HomeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.ui.shop.ShopProductPayActivity;

/** An own order that the buying screens create (create-order) waits for payment on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomePayTest extends BackendTestCase {

    @Test
    public void anOwnUnpaidOrderPaysFromTheRecentOrders() throws Exception {
        // Form fields for product 101 at 198, with the token taken from the backend's record of
        // the expert.
        String body = "expert_id=1&access_token=" + backend.expert("13800138000").get("access_token").getAsString()
                + "&source=20&type=1&pro_id=101&category=1&num=1&price=198&begin_date=2030-08-01&finish_date=2030-08-01"
                + "&name=" + URLEncoder.encode("张导", "UTF-8") + "&phone=13800138000";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/v1/b/expert-product/create-order").openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // Reading the response code sends the request, and the home tab is opened only after a
        // 200.
        assertEquals(200, c.getResponseCode());

        MainActivity a = home().get();
        // Row 1 is the recent orders card, and its first child is expected to be the order just
        // created.
        View order = ((ViewGroup) row(a, 1).findViewById(R.id.container)).getChildAt(0);
        assertEquals("待支付", text(order, R.id.tv_status));
        assertEquals("¥198", text(order, R.id.tv_price));
        order.findViewById(R.id.btn_pay).performClick();
        assertEquals(ShopProductPayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
