/*
 * Shows the amount owed for one order, lets the user pick one of four payment types, and posts the
 * payment. Both requests send the expert's credentials and the order id from the intent. The
 * loaded price is shown on the order view and again on the result view, which replaces the whole
 * layout after a successful payment.
 */
package cn.zalvoria.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.ui.req.PublicReq;

/**
 * 支付订单：显示订单金额，选择支付方式后支付，支付成功显示支付结果
 */
public class ShopProductPayActivity extends BaseActivity implements View.OnClickListener {
    private static final String ORDER_ID = "order_id";
    /**
     * Base for both pay endpoints; the endpoint name is appended to it.
     */
    private static final String URL = "https://api.tourshop.example/v1/b/pay/";

    private String orderId;
    /**
     * Code of the chosen payment type, sent as pay_type; onCreate resets it through choose(0).
     */
    private String payType = "wx";
    /**
     * Empty until get-pay-order succeeds, so a result shown before that would print only the
     * currency sign.
     */
    private String price = "";
    private Expert expert;
    private TextView need_more_money;
    /**
     * Same index order as rows in onCreate and as the type codes in choose, so index i means the
     * same payment type everywhere.
     */
    private ImageView[] checks;

    public static Intent newIntent(String orderId) {
        Intent intent = new Intent(GlobalContext.getInstance(), ShopProductPayActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_product_pay);
        orderId = getIntent().getStringExtra(ORDER_ID);
        expert = WCache.getCacheExpert();
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        need_more_money = (TextView) findViewById(R.id.need_more_money);
        int[] rows = {R.id.pay_wx, R.id.pay_zfb, R.id.pay_yl, R.id.pay_ww};
        checks = new ImageView[]{(ImageView) findViewById(R.id.weixin_img), (ImageView) findViewById(R.id.zfb_img),
                (ImageView) findViewById(R.id.yl_img), (ImageView) findViewById(R.id.ww_img)};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
        // Marks WeChat Pay as selected by default before any row is tapped.
        choose(0);
        loadOrder();
    }

    private void choose(int index) {
        // Picks the code by index from a literal array aligned with checks; an index outside 0 to
        // 3 would throw.
        payType = new String[]{"wx", "zfb", "yl", "ww"}[index];
        for (int i = 0; i < checks.length; i++) {
            // Exactly one icon shows the selected image, and the other three are reset.
            checks[i].setImageResource(i == index ? R.drawable.choice_selected : R.drawable.choice);
        }
    }

    /**
     * Reads expert unchecked; both callers return first when expert is null.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        params.put("order_id", orderId);
        return params;
    }

    private void loadOrder() {
        if (expert == null) {
            return;
        }
        showProgress();
        PublicReq.request(URL + "get-pay-order", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                PayOrderResp resp = GsonHelper.parseObject(response, PayOrderResp.class);
                if (resp == null) {
                    ToastUtil.showError(R.string.network_data_error);
                } else if (resp.isSuccess()) {
                    // Gson fills order and price by their field names, so the JSON keys must be
                    // "order" and "price".
                    price = resp.order.price;
                    need_more_money.setText(String.format("¥%s", price));
                } else {
                    ToastUtil.showError(resp.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                ToastUtil.showError(R.string.network_error);
            }
        }, params());
    }

    private void pay() {
        if (expert == null) {
            return;
        }
        Map<String, String> params = params();
        params.put("pay_type", payType);
        showProgress();
        PublicReq.request(URL + "pay-order", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Resp resp = GsonHelper.parseObject(response, Resp.class);
                if (resp == null) {
                    ToastUtil.showError(R.string.network_data_error);
                } else if (resp.isSuccess()) {
                    // A failed or rejected payment leaves the order view in place so the user can
                    // try again.
                    showResult();
                } else {
                    ToastUtil.showError(resp.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                ToastUtil.showError(R.string.network_error);
            }
        }, params);
    }

    private void showResult() {
        // Replaces the whole layout, so every view looked up in onCreate is gone, and only btn_ok
        // gets a new listener.
        setContentView(R.layout.pay_result);
        ((TextView) findViewById(R.id.tv_money)).setText(String.format("¥%s", price));
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            // Back on the order view and OK on the result view both just close the screen.
            case R.id.btn_ok:
                finish();
                break;
            case R.id.btn_pay:
                pay();
                break;
            case R.id.pay_wx:
                choose(0);
                break;
            case R.id.pay_zfb:
                choose(1);
                break;
            case R.id.pay_yl:
                choose(2);
                break;
            case R.id.pay_ww:
                choose(3);
                break;
        }
    }

    /** get-pay-order 的返回 */
    static class PayOrderResp extends Resp {
        PayOrder order;

        static class PayOrder {
            String price;
        }
    }
}
