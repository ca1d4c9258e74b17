/*
 * Posts a create-order request straight to the test backend over HTTP, as the buying screens
 * would. It then opens the orders tab of MainActivity and checks that the waiting-payment page
 * lists the order, with a pay button that leads to ShopProductPayActivity.
 */
package cn.zalvoria.ui.order;

import static cn.zalvoria.ui.order.OrderTabTest.page;
import static cn.zalvoria.ui.order.OrderTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.ui.shop.ShopProductPayActivity;

/** An order that the buying screens create (create-order, issue 7's backend area) in the orders tab. */
@RunWith(RobolectricTestRunner.class)
public class BoughtOrderTest extends BackendTestCase {

    @Test
    public void anOrderTheBuyingScreensCreateWaitsForPaymentInItsTab() throws Exception {
        cacheSeedExpert();
        // The form body authenticates with the seed expert's stored access_token. The name is
        // URL-encoded because it is not ASCII.
        String body = "expert_id=1&access_token=" + backend.expert("13800138000").get("access_token").getAsString()
                + "&source=20&type=1&pro_id=101&category=1&num=1&price=198&begin_date=2030-08-01&finish_date=2030-08-01"
                + "&name=" + URLEncoder.encode("张导", "UTF-8") + "&phone=13800138000";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/v1/b/expert-product/create-order").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // Reading the response code sends the request, and 200 means the backend accepted the
        // order.
        assertEquals(200, c.getResponseCode());

        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent("2")).setup().get();
        a.findViewById(R.id.btn_wait).performClick();
        // In OrderTabTest this waiting page shows one row without the created order, so two rows
        // here means the new order was added.
        waitFor(() -> rows(page(a, 1)) == 2);
        ListView lv = page(a, 1).getRefreshableView();
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("待支付", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        row.findViewById(R.id.btn_pay).performClick();
        assertEquals(ShopProductPayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

}
