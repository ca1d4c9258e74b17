/*
 * Shows an order confirmation screen where the buyer enters a name and phone and orders either one
 * product or a set of cart items. The Intent from newIntent carries a type flag. With "1", the
 * product and quantity come from the extras. Otherwise the chosen cart item ids drive a cart
 * fetch, and the matching items fill the list and show the total. Pressing pay checks the name and
 * phone, posts through PublicReq, and on success opens ShopProductPayActivity with the new order
 * id. The cached Expert supplies the id and access token for each request; when it is null, no
 * request is sent.
 */
package cn.zalvoria.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.EditTextWithDel;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.CartResp;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.OrderPayResp;
import cn.zalvoria.entity.ProductDetail;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.CartAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopBuyDetailActivity extends BaseActivity implements
		View.OnClickListener{
	/**
	 * Bundle keys shared by newIntent and onCreate; renaming one side breaks the extras lookup.
	 */
	private static final String TYPE = "type";
	private static final String PRODUCT = "product";
	private static final String CHKPRODUCT = "chkProduct";
	private static final String NUM = "num";
	private static final String MONEY = "money";
	
	private EditTextWithDel et_name;
	private EditTextWithDel et_phone;
	
	private Expert expert;
	
	private ListView listView;
	private RelativeLayout lay_bottom;
	private TextView tv_tip;
	
	private TextView tv_money;
	private String money;
	
	private String type;
	/**
	 * Quantity sent with a single-product order; it starts at "1" and is replaced from the extras
	 * only when type is "1".
	 */
	private String num = "1";
	
	/**
	 * Both dates are set to the current day in yyyy-MM-dd form in onCreate and sent unchanged as
	 * begin_date and finish_date.
	 */
	private String begin_date;
	private String finish_date;
	
	/**
	 * Cart items chosen for this order, filled by getCartData in the order of proId;
	 * createOrderByCart reads the item ids from here.
	 */
	private List<CartResp.Cart> product;
	final SimpleDateFormat formatter_num = new SimpleDateFormat ("yyyy-MM-dd");
	final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");
	
	private CartAdapter cartAdapter;
	
	private ProductDetail chkProduct;
	
	private ArrayList<String> proId;
	
	/**
	 * 点线进入Intent
	 * @param type 1为单个商品，2为购物车商品
	 * @param proId 购物车商品id
	 * @param chkProduct 单个商品
	 * @param num
	 * @param money
	 * @return
	 */
	public static Intent newIntent(String type, ArrayList<String> proId, ProductDetail chkProduct, String num, String money) {
		// proId and money are read back only for cart orders; chkProduct and num are read back
		// only for type "1".
		Intent intent = new Intent(GlobalContext.getInstance(), ShopBuyDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(TYPE, type);
		bundle.putString(NUM, num);
		bundle.putString(MONEY, money);
		bundle.putStringArrayList(PRODUCT, proId);
		bundle.putSerializable(CHKPRODUCT, chkProduct);
		intent.putExtras(bundle);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_buy_detail);
		
		// The cached Expert may be null; each request method checks it and does nothing in that
		// case.
		expert = WCache.getCacheExpert();
		Bundle bundle = getIntent().getExtras();
		type = bundle.getString(TYPE);
		
		begin_date = formatter_num.format(new Date());
		finish_date = formatter_num.format(new Date());
		
		// Created before getCartData so the response callback can clear and refill the same list.
		product = new ArrayList<CartResp.Cart>();
		
		// Type "1" makes no network call here; any other type value is treated as a cart order and
		// starts the cart fetch.
		if("1".equals(type)) {
			chkProduct = (ProductDetail)bundle.getSerializable(CHKPRODUCT);
			num = bundle.getString(NUM);
		} else {
			money = bundle.getString(MONEY);
			proId = bundle.getStringArrayList(PRODUCT);
			getCartData();
		}
		initView();
	}

	private void initView() {
		et_name = (EditTextWithDel) findViewById(R.id.et_name);
		et_phone = (EditTextWithDel) findViewById(R.id.et_phone);
		
		listView = (ListView) findViewById(R.id.listView);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		lay_bottom = (RelativeLayout) findViewById(R.id.lay_bottom);
		
		tv_money = (TextView) findViewById(R.id.tv_money);
		
		findViewById(R.id.btn_pay).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}
	
	/**
	 * Shows the total passed in the extras as it is; it is not recomputed from the listed items.
	 */
	private void updateMoney() {
		tv_money.setText(money);
	}
	
	/**
	 * A null or empty result hides the list and pay bar and shows the tip. The adapter is built
	 * only on the first non-empty call, with delete buttons hidden; later calls keep that adapter
	 * and only refresh the total.
	 */
	private void updateView(List<CartResp.Cart> products) {
		if(products == null || products.isEmpty()){
			lay_bottom.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			
			if(cartAdapter == null) {
				cartAdapter = new CartAdapter(this, 0, products, null, null);
				//隐藏删除按钮
				cartAdapter.setIsGone(true);
				listView.setAdapter(cartAdapter);
			}
			updateMoney();
			lay_bottom.setVisibility(View.VISIBLE);
		}
	}
	
	private void createOrder() {
		// Builds a single-product request from chkProduct. With type "2" it posts to add-to-cart
		// with today's date; any other type posts to create-order and sends the type itself. Name
		// and phone are attached only for type "1".
		if(expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("source", "20");
			params.put("pro_id", chkProduct.getPro_id().toString());
			params.put("category", chkProduct.getCategory().toString());
			String url;
			if(type.equals("2")) {
				url = "https://api.storefront.example/v1/b/expert-product/add-to-cart";
				params.put("date", formatter_num.format(new Date()));
			}
			else {
				url = "https://api.storefront.example/v1/b/expert-product/create-order";
				params.put("type", type);
			}
			
			// Fields common to both endpoints: quantity, unit price from chkProduct and the two
			// dates.
			params.put("num", num);
			params.put("price", chkProduct.getPrice().toString());
			params.put("begin_date", begin_date);
			params.put("finish_date", finish_date);
			
			if(type.equals("1")) {
				params.put("name", et_name.getText().toString());
				params.put("phone", et_phone.getText().toString());
			}
			
			showProgress();
			PublicReq.request(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					hideProgress();
					OrderPayResp respData = GsonHelper.parseObject(response,
							OrderPayResp.class);
					// A null parse result means the body was not valid order JSON and gets the
					// generic data-error toast; a failed result shows the server's message.
					if (respData != null) {
						if (respData.isSuccess()) {
							// Only a create-order response opens the payment screen; an
							// add-to-cart success gives no visible feedback.
							if (url.equals("https://api.storefront.example/v1/b/expert-product/create-order")) {
								startActivity(ShopProductPayActivity
										.newIntent(respData.getOrder().getId()
												.toString()));
							}
						} else {
							ToastUtil.showError(respData.getMsg());
						}
					} else {
						ToastUtil.showError(R.string.network_data_error);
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
	}
	
	/**
	 * Submits the selected cart items as one order. Each item id goes in an indexed key, so two
	 * items give id[0] and id[1] in list order; type is fixed to "2".
	 */
	private void createOrderByCart() {
		if(expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			
			int s = product.size();
			for (int i = 0; i < s; i++) {
				params.put("id[" + i + "]", product.get(i).getId());
			}
			params.put("source", "20");
			params.put("type", "2");
			String url = "https://api.storefront.example/v1/b/expert-product/create-order";
			showProgress();
			PublicReq.request(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					hideProgress();
					OrderPayResp respData = GsonHelper.parseObject(response,
							OrderPayResp.class);
					if (respData != null) {
						if (respData.isSuccess()) {
								// The new order id from the response is the only data handed to
								// the payment screen.
								startActivity(ShopProductPayActivity
										.newIntent(respData.getOrder().getId()
												.toString()));
						} else {
							ToastUtil.showError(respData.getMsg());
						}
					} else {
						ToastUtil.showError(R.string.network_data_error);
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
	}
	

	/**
	 * Fetches the whole cart and keeps only the items whose id appears in proId.
	 */
	private void getCartData() {
		if(expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			
			showProgress();
			
			PublicReq.request("https://api.storefront.example/v1/b/expert-product/get-cart-product", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					hideProgress();
					CartResp respData = GsonHelper.parseObject(
							response, CartResp.class);
					if (respData != null) {
						// Cleared before matching so a repeated fetch does not append the same
						// items again.
						product.clear();
						if (respData.isSuccess()) {
							// The outer loop over proId keeps the caller's order. With proId [b,
							// a] and cart [a, b, c], the list becomes [b, a] and c is dropped. An
							// id listed twice is added twice.
							for (int i = 0; i < proId.size(); i++) {
								for (int j = 0; j < respData.getProduct().size(); j++) {
									if(respData.getProduct().get(j).getId().equals(proId.get(i))) {
										product.add(respData.getProduct().get(j));
									}
								}
							}
							
							updateView(product);
						} else {
							ToastUtil.showError(respData.getMsg());
						}
					} else {
						ToastUtil.showError(R.string.network_data_error);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgress();
					ToastUtil.showError(R.string.network_error);
				}
			},
					params);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_pay:
			// The checks run in order, name then phone; the first failure shows its toast and
			// stops without sending anything.
			String name = et_name.getText().toString();
			String phone = et_phone.getText().toString();
			
			if (StringUtils.isBlank(name)) {
				ToastUtil.showError(R.string.user_input_name_tip);
				break;
			}
			if (!ComUtils.isMobileNo(phone)) {
				ToastUtil.showError(R.string.tip_phone);
				break;
			}
			// Type "1" orders the single product; any other type orders the cart items.
			if("1".equals(type))
				createOrder();
			else
				createOrderByCart();
			break;
			
		default:
			break;
		}
	}
}
