/*
 * Collects a buyer's name, phone and, when needed, ID card number, lists the items being bought,
 * and posts an order whose returned id opens ShopProductPayActivity. newIntent packs the purchase
 * details into extras. onCreate reads them, takes either the single-item path or the cart path
 * (which calls getCartData), and then initView builds the list header, the rows and the price.
 * onClick validates the form and hands off to createOrderByPackage, createOrder or
 * createOrderByCart. The cached Expert supplies expert_id and access_token to every request, and
 * canBuy, cleared only while cart items are matched, blocks payment.
 */
package cn.zalvoria.ui.shop;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.IdcardUtils;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.EditTextWithDel;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.CartResp;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.OrderPayResp;
import cn.zalvoria.entity.ShopBuyDetail;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopBuyAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener, so the pay and back buttons share one onClick that
 * branches on view id.
 */
public class PersonMsgActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * These extra keys are shared by newIntent and onCreate, so a key changed in one place must
	 * change in the other. Otherwise getString reads back null, getBoolean reads false and getInt
	 * reads 0.
	 */
	private static final String PRODUCT = "product";
	private static final String CHKPRODUCT_ID = "chkProduct_id";
	private static final String TYPE = "type";
	private static final String CATEGORY = "category";
	private static final String PRICE = "price";
	private static final String NUM = "num";
	private static final String FINISH_DATE = "finish_date";
	private static final String IMG_URL = "img_url";
	private static final String NAME = "name";
	private static final String PACKAGE = "package";
	private static final String EXPERT_ID = "expert_id";
	
	private ImageButton btn_back;
	private EditTextWithDel et_name;
	private EditTextWithDel et_phone;
	private Button btn_pay;
	private ListView listView;
	private ShopBuyAdapter adapter;
	private Expert expert;
	private TextView tv_price;
	private EditTextWithDel et_idcard;
	private ArrayList<String> proId;
	private List<CartResp.Cart> product;
	private LinearLayout lay_idcard;
	private String category;
	/**
	 * Defaults to "1". The single-item branch of onCreate overwrites it from the extras, the cart
	 * branch leaves it alone, and createOrderByCart never sends it.
	 */
	private String num = "1";
	private String finish_date;
	private String imgUrls;
	private String name;
	private String type;
	/**
	 * Filled in onCreate from the installed package's versionName, or the text "null" when that
	 * name is null, and sent with every order request.
	 */
	private String version_number;
	private String price;
	private boolean isPackage;
	/**
	 * Zero shows the ID card row in initView and any other value hides it. That visibility then
	 * decides whether onClick validates the ID card and whether the order methods send id_card.
	 */
	private int expert_id;
	
	/**
	 * The intent is built on the application context from GlobalContext. proId is read only on the
	 * cart path, while chk_id, category, num, finish_date, imgUrl and name are read only on the
	 * single-item or package path.
	 */
	public static Intent newIntent(String type,ArrayList<String> proId,String chk_id,String category, String price, String num, String finish_date, String imgUrl,
                                   String name, boolean isPackage, int expert_id) {
		Intent intent = new Intent(GlobalContext.getInstance(), PersonMsgActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(TYPE, type);
		bundle.putString(CHKPRODUCT_ID, chk_id);
		bundle.putString(CATEGORY, category);
		bundle.putString(PRICE, price);
		bundle.putString(NUM, num);
		bundle.putStringArrayList(PRODUCT, proId);
		bundle.putString(FINISH_DATE, finish_date);
		bundle.putString(IMG_URL, imgUrl);
		bundle.putString(NAME, name);
		bundle.putBoolean(PACKAGE, isPackage);
		bundle.putInt(EXPERT_ID, expert_id);
		intent.putExtras(bundle);
		return intent;
	}
	

	/**
	 * The product or package id, sent as pro_id or pack_id. It stays "" on the cart path, which
	 * sends indexed cart ids instead.
	 */
	private String chk_id = "";
	/**
	 * Parses cart finish_date values and re-formats them for the same-day check in getCartData.
	 */
	final SimpleDateFormat formatter_num = new SimpleDateFormat("yyyy-MM-dd");
	final SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
	/**
	 * Starts true, and only the cart response sets it to false. Nothing sets it back, so once
	 * blocked, payment stays blocked for the life of this activity.
	 */
	protected boolean canBuy = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_msg);
		// Read once here. When it is null, every request method returns at once, so after
		// validation passes the pay button sends nothing and shows no message.
		expert = WCache.getCacheExpert();
		Bundle bundle = getIntent().getExtras();
		type = bundle.getString(TYPE);
		product = new ArrayList<>();
		price = bundle.getString(PRICE);
		isPackage = bundle.getBoolean(PACKAGE);
		expert_id = bundle.getInt(EXPERT_ID);
		// If getPackageInfo throws, version_number keeps its default null and goes into the order
		// params as is.
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			version_number = (pi.versionName == null ? "null" : pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Type "1" and a package read the single-item extras. Any other value is treated as a cart
		// purchase, and the item list then fills asynchronously from getCartData.
		if ("1".equals(type) || isPackage) {
			//单独购买
			chk_id = bundle.getString(CHKPRODUCT_ID);
			category = bundle.getString(CATEGORY);
			num = bundle.getString(NUM);
			finish_date = bundle.getString(FINISH_DATE);
			imgUrls = bundle.getString(IMG_URL);
			name = bundle.getString(NAME);

		} else {
			//购物车购买

			proId = bundle.getStringArrayList(PRODUCT);
			getCartData();
		}
		// Runs after the branch so that initView can read type, price, num, name and expert_id as
		// set above.
		initView();
	}

	private void initView() {
		// The name, phone and ID card fields live in an inflated header view added to the list, so
		// they are found on that view and not on the activity layout.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_head, null);
		et_name = (EditTextWithDel) view.findViewById(R.id.et_name);
		et_phone = (EditTextWithDel) view.findViewById(R.id.et_phone);
		listView = (ListView) findViewById(R.id.shop_list);
		listView.addHeaderView(view);
		adapter = new ShopBuyAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_price = (TextView) findViewById(R.id.price);
		// For type "1" the shown total is unit price times quantity, e.g. price "30" and num "2"
		// give "60". Both must be integer strings, or parseInt throws NumberFormatException. Any
		// other type shows price as passed.
		if (type.equals("1")) {
			tv_price.setText(String.format("%d",Integer.parseInt(price)*Integer.parseInt(num)));
		} else {
			tv_price.setText(price);
		}
		btn_back.setOnClickListener(this);
		// A single-item purchase shows one row built from the extras, with name used for both
		// names and price as the unit price. Cart rows are added later by getCartData.
		if (type.equals("1")) {
			ShopBuyDetail buyDetail = new ShopBuyDetail();
			buyDetail.setChild_name(name);
			buyDetail.setMain_name(name);
			buyDetail.setImgUrl(imgUrls);
			buyDetail.setPrice(price);
			buyDetail.setNum(num);
			buyDetail.setTime(finish_date);
			adapter.add(buyDetail);
			
		}
		et_idcard = (EditTextWithDel) view.findViewById(R.id.et_idcard);
		lay_idcard = (LinearLayout) view.findViewById(R.id.lay_idcard);
		if (expert_id != 0) {
			lay_idcard.setVisibility(View.GONE);
		} else {
			lay_idcard.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Checks run in a fixed order and the first failure toasts and returns: non-blank name,
		// phone accepted by ComUtils.isMobileNo, canBuy, then the ID card only when its row is
		// visible. isPackage is tested before type, so a package with type "1" goes to
		// createOrderByPackage.
		if (v.getId() == R.id.btn_pay) {
			String etName = et_name.getText().toString();
			String etPhone = et_phone.getText().toString();
			String etIdcard = et_idcard.getText().toString();
			if(StringUtils.isBlank(etName)){
				ToastUtil.showError(R.string.user_input_name_tip);
				return;
			}
			
			if(!ComUtils.isMobileNo(etPhone)){
				ToastUtil.showError(R.string.tip_phone);
				return; 
			}
			if (!canBuy) {
				ToastUtil.showError("根据森林公园景区限制，需要在4：20之前购买当天产品~");
				return;
			}
			if (lay_idcard.getVisibility() == View.VISIBLE&&!IdcardUtils.validateCard(etIdcard)) {
				ToastUtil.showError(R.string.user_input_card_tip);
				return; 
			}
			if (isPackage) {
				createOrderByPackage();
			} else {
				if ("1".equals(type)) {
					createOrder();
				} else {
					createOrderByCart();
				}
			}
				
		} else if (v.getId() == R.id.btn_back) {
			// Hides the soft keyboard state before the activity closes.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			finish();
		}
	} 
	
	// 点击单个商品购买：
	private void createOrder() {
		// Sends finish_date as both begin_date and finish_date. id_card is included only when the
		// row is visible, matching the check in onClick. On success the returned order id opens
		// the pay screen and this activity stays open. A server failure shows the server's msg, an
		// unparsable body shows the data error, and a network error shows the network error, with
		// progress hidden on every path.
		if(expert == null){
			return;
		}
		String url = "https://api.tourshop.example/v1/b/expert-product/create-order";
		Map<String, String> params = new HashMap<String, String>();
		params.put("expert_id", expert.getId().toString());
		params.put("access_token", expert.getAccess_token());
		params.put("source", "20");
		params.put("pro_id", chk_id);
		params.put("category", category);
		params.put("type", type);
		params.put("num", num);
		params.put("price", price);
		params.put("begin_date", finish_date);
		params.put("finish_date", finish_date);
		params.put("name", et_name.getText().toString());
		params.put("phone", et_phone.getText().toString());
		if (lay_idcard.getVisibility() == View.VISIBLE) {
			params.put("id_card", et_idcard.getText().toString());
		}
		params.put("version_number", version_number);
		showProgress();
		PublicReq.request(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				hideProgress();
				OrderPayResp respData = GsonHelper.parseObject(jsonStr,
						OrderPayResp.class);
				if (respData != null) {
					if (respData.isSuccess()) {
						// 成功
						if (url.equals("https://api.tourshop.example/v1/b/expert-product/create-order")) {
							PersonMsgActivity.this.startActivity(ShopProductPayActivity.newIntent(respData
									.getOrder().getId().toString()));
						}
					} else {
						// 请求失败
						ToastUtil.showError(respData.getMsg());
					}
				} else {
					// 数据异常
					ToastUtil.showError(R.string.network_data_error);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				// 网络异常
				ToastUtil.showError(R.string.network_error);
			}
		}, params);
	}
	
	/**
	 * Uses the package endpoint with different field names (pack_id, contact_name, contact_tel)
	 * and sends no category, type or price. The responses are handled the same way as in
	 * createOrder.
	 */
	private void createOrderByPackage() {
		if(expert == null){
			return;
		}
		String url = "https://api.tourshop.example/v1/b/package/save-package-order";
		Map<String, String> params = new HashMap<String, String>();
		params.put("expert_id", expert.getId().toString());
		params.put("access_token", expert.getAccess_token());
		params.put("source", "20");
		params.put("pack_id", chk_id);
		params.put("num", num);
		params.put("begin_date", finish_date);
		params.put("finish_date", finish_date);
		params.put("contact_name", et_name.getText().toString());
		params.put("contact_tel", et_phone.getText().toString());
		if (lay_idcard.getVisibility() == View.VISIBLE) {
			params.put("id_card", et_idcard.getText().toString());
		}
		params.put("version_number", version_number);
		showProgress();
		PublicReq.request(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				hideProgress();
				OrderPayResp respData = GsonHelper.parseObject(jsonStr,
						OrderPayResp.class);
				if (respData != null) {
					if (respData.isSuccess()) {
						// 成功
						if (url.equals("https://api.tourshop.example/v1/b/package/save-package-order")) {
							PersonMsgActivity.this.startActivity(ShopProductPayActivity.newIntent(respData
									.getOrder().getId().toString()));
						}
					} else {
						// 请求失败
						ToastUtil.showError(respData.getMsg());
					}
				} else {
					// 数据异常
					ToastUtil.showError(R.string.network_data_error);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				// 网络异常
				ToastUtil.showError(R.string.network_error);
			}
		}, params);
	} 
	//购物车购买 
	private void createOrderByCart() {
		if(expert == null){
			return;
		}
		String url = "https://api.tourshop.example/v1/b/expert-product/create-order";
		Map<String, String> params = new HashMap<String, String>();
		params.put("expert_id", expert.getId().toString());
		params.put("access_token", expert.getAccess_token());
		int s = product.size();
		for (int i = 0; i < s; i++) {
			params.put("id["+i+"]", product.get(i).getId());
		}
		params.put("source", "20");
		params.put("type", "2");
		params.put("name", et_name.getText().toString());
		params.put("phone", et_phone.getText().toString());
		if (lay_idcard.getVisibility() == View.VISIBLE) {
			params.put("id_card", et_idcard.getText().toString());
		}
		params.put("version_number", version_number);
		showProgress();
		PublicReq.request(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				hideProgress();
				OrderPayResp respData = GsonHelper.parseObject(jsonStr,
						OrderPayResp.class);
				if (respData != null) {
					if (respData.isSuccess()) {
						// 成功
						PersonMsgActivity.this.startActivity(ShopProductPayActivity.newIntent(respData
								.getOrder().getId().toString()));
					} else {
						// 请求失败
						ToastUtil.showError(respData.getMsg());
					}
				} else {
					// 数据异常
					ToastUtil.showError(R.string.network_data_error);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				// 网络异常
				ToastUtil.showError(R.string.network_error);
			}
		}, params);
	} 
	//首先获取购物车数据
	private void getCartData() {
		if(expert == null){
			return;
		}
		String url = "https://api.tourshop.example/v1/b/expert-product/get-cart-product";
		Map<String, String> params = new HashMap<String, String>();
		params.put("expert_id", expert.getId().toString());
		params.put("access_token", expert.getAccess_token());
		showProgress();
		PublicReq.request(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				hideProgress();
				CartResp respData = GsonHelper.parseObject(jsonStr,
						CartResp.class);
			
				if (respData != null) {
					product.clear();
					if (respData.isSuccess()) {
						// 成功
						for (int i = 0; i < proId.size(); i++) {
							for (int j = 0; j < respData.getProduct().size(); j++) {
								if(respData.getProduct().get(j).getId().equals(proId.get(i))){
									product.add(respData.getProduct().get(j));
									CartResp.Cart cart = respData.getProduct().get(j);
									ShopBuyDetail buyDetail = new ShopBuyDetail();
									buyDetail.setChild_name(cart.getName());
									buyDetail.setMain_name(cart.getName());
									buyDetail.setPrice(cart.getPrice());
									buyDetail.setNum(cart.getNum());
									buyDetail.setTime(cart.getFinish_date());
									buyDetail.setImgUrl(cart.getThumb());
									Date parse;
									try {
										// An item counts as same-day when its finish_date, parsed
										// and re-formatted as yyyy-MM-dd, equals today's date in
										// that format. For poi_id "10", a local time of 16:20 or
										// later clears canBuy, so 16:19 still passes and 16:20
										// does not. On ParseException the row is still added and
										// canBuy is left as it was.
										parse = formatter_num.parse(cart.getFinish_date());
											// 当天产品在16:20之后不可购买
											if (formatter_num.format(parse).equals(formatter_num.format(new Date()))) {
												if (cart.getPoi_id().equals("10")) {
													if ((new Date().getHours() > 16) || (new Date().getHours() == 16 && new Date().getMinutes() >= 20)) {
														canBuy = false;
														
													}
												}
												
											}
									} catch (ParseException e) {
										e.printStackTrace();
									}
									
									// The row is added whether or not canBuy was cleared, so a
									// blocked item still shows in the list and the block only
									// takes effect in onClick.
									adapter.add(buyDetail);
								}
							}
						}
					} else {
						// 请求失败
						ToastUtil.showError(respData.getMsg());
					}
				} else {
					// 数据异常
					ToastUtil.showError(R.string.network_data_error);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				// 网络异常
				ToastUtil.showError(R.string.network_error);
			}
		}, params);
	}
	
}
