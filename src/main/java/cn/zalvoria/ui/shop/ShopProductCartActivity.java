/*
 * Lists the signed-in expert's cart, lets rows be checked, and sends the checked cart ids with
 * their total to the contact-details screen. The cart is reloaded in onResume, so it is fetched
 * again each time the screen returns to the front. Checking is handled by CartAdapter, which keeps
 * the checked ids; each toggle calls back here to rewrite the total label.
 */
package cn.zalvoria.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.CartResp;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.CartAdapter;

/**
 * 购物车：勾选产品后结算，进入填写联系人页
 */
public class ShopProductCartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Owned here but passed to the adapter by reference; it is cleared and refilled on every load.
     */
    private final List<CartResp.Cart> carts = new ArrayList<CartResp.Cart>();
    private CartAdapter adapter;
    private TextView tv_money;
    private ListView listView;
    private Expert expert;

    public static Intent newIntent() {
        Intent intent = new Intent(GlobalContext.getInstance(), ShopProductCartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_product_cart);
        expert = WCache.getCacheExpert();
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_cart_pay).setOnClickListener(this);
        tv_money = (TextView) findViewById(R.id.tv_money);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter's second argument is 0, and it stores only the context, list and two
        // listeners.
        adapter = new CartAdapter(this, 0, carts, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the adapter's checked total, whose own listener has already updated its
                // checked ids by the time this runs.
                tv_money.setText(String.format("合计：¥%d", adapter.getCheckedTotal()));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                CheckBox box = (CheckBox) row.findViewById(R.id.ck_checkbox);
                // Tapping anywhere on a row toggles its checkbox, which goes through the same
                // check listener as tapping the box itself.
                box.setChecked(!box.isChecked());
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the cart on first display and after returning from later
        // screens.
        loadCart();
    }

    private void loadCart() {
        if (expert == null) {
            return;
        }
        // No expert null check is needed here, because loadCart returned early above.
        Map<String, String> params = new HashMap<String, String>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        showProgress();
        PublicReq.request("https://api.storefront.example/v1/b/expert-product/get-cart-product",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        CartResp resp = GsonHelper.parseObject(response, CartResp.class);
                        if (resp == null) {
                            ToastUtil.showError(R.string.network_data_error);
                        } else if (resp.isSuccess()) {
                            carts.clear();
                            // Checked ids live in the adapter, not in these rows, so an item
                            // checked before a reload stays checked if its id comes back.
                            carts.addAll(resp.getProduct());
                            adapter.notifyDataSetChanged();
                            boolean empty = carts.isEmpty();
                            // An empty cart hides the list and shows the tip view instead.
                            listView.setVisibility(empty ? View.GONE : View.VISIBLE);
                            findViewById(R.id.tv_tip).setVisibility(empty ? View.VISIBLE : View.GONE);
                            // The total is a whole number of yuan printed with %d, because the
                            // adapter sums integer prices.
                            tv_money.setText(String.format("合计：¥%d", adapter.getCheckedTotal()));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_cart_pay:
                ArrayList<String> ids = adapter.getCheckedIds();
                if (ids.isEmpty()) {
                    ToastUtil.showError("请选择要结算的产品");
                    return;
                }
                // Mode "2" with the checked ids and their total; the fields for a single product
                // are null on this path.
                startActivity(PersonMsgActivity.newIntent("2", ids, null, null,
                        String.valueOf(adapter.getCheckedTotal()), null, null, null, null, false, 0));
                break;
        }
    }
}
