/*
 * Shows a saved package's name, price and products, and leads to buying it. onCreate builds the
 * views, then requests the package by id with the cached expert's credentials. A response with
 * code 0 sets the title, price and buy button, and fills the list. A price of "0" greys the buy
 * button and removes its click listener. fillData sets hasIdCard, which is sent to the buy screen
 * with the package id and image.
 */
package cn.zalvoria.ui.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.PackageResp;
import cn.zalvoria.entity.ProductResp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopGroupDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopGroupDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton btn_back;
	private ListView listView;
	private ShopGroupDetailAdapter adapter;
	private TextView tv_shop_price;
	private TextView tv_title;
	private Button btn_pay;
	private String id; // 套餐id
	private Expert expert;
	/**
	 * Not shown here; it is only passed on to the buy screen.
	 */
	private String imgUrl;

	/**
	 * Stays false unless fillData finds a product that needs an ID card.
	 */
	private boolean hasIdCard;
	private static String GROUP_ID="groupid";
	private static String GROUP_IMG="groupimg";
	
	public static Intent newIntent(String id,String imgUrl){
		Intent intent=new Intent(GlobalContext.getInstance(), ShopGroupDetailActivity.class);
		intent.putExtra(GROUP_ID, id);
		intent.putExtra(GROUP_IMG, imgUrl);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_group_detail);
		id=getIntent().getExtras().getString(GROUP_ID);
		imgUrl=getIntent().getExtras().getString(GROUP_IMG);
		expert=WCache.getCacheExpert();
		initView();
		getGroupShop();
	}

	private void initView(){
		tv_title=(TextView)findViewById(R.id.title);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_pay = (Button) findViewById(R.id.btn_buy);
		tv_shop_price = (TextView) findViewById(R.id.tv_shop_price);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ShopGroupDetailAdapter(new ArrayList<ProductResp.Product>(),
				getApplicationContext());
		listView.setAdapter(adapter);
		
		btn_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * 获取套餐内容
	 */
	private void getGroupShop() {
		// With no cached expert, nothing is requested and the screen stays empty.
		if (expert != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("expert_id", expert.getId().toString());
				params.put("access_token", expert.getAccess_token());
				params.put("package_id", id);
				// The progress indicator is hidden in both the success and the error callbacks.
				showProgress();
				PublicReq.request("https://api.shop.example/v1/b/package/get-package", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideProgress();
						PackageResp respData = GsonHelper.parseObject(response,
								PackageResp.class);
						if (respData != null) {
							// A parsed response with a nonzero code leaves the screen unfilled
							// without a message; only an unparsable response shows the data-error
							// toast.
							if (respData.getCode() == 0) {
								tv_title
										.setText(respData.getPackageProduct().getName());
								// A price of "0" disables buying by greying the button and
								// dropping its listener; any other price restores the colour and
								// the listener set in initView.
								if ("0".equals(respData.getPackageProduct().getPrice())) {
									tv_shop_price.setText(respData.getPackageProduct().getPrice()+"");
									btn_pay.setBackgroundColor(Color.rgb(218, 218,
											218));
									btn_pay.setOnClickListener(null);
								} else {
									tv_shop_price.setText(respData.getPackageProduct().getPrice()+"");
									btn_pay.setBackgroundColor(getResources()
											.getColor(R.color.txt_selected_color));
									btn_pay.setOnClickListener(ShopGroupDetailActivity.this);
								}
								fillData(respData.getPackageProduct().getProduct());
							}
						} else {
							ToastUtil
									.showError(R.string.network_data_error);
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

	private void fillData(List<ProductResp.Product> product) {
		// hasIdCard becomes true if any product in the package needs an ID card. It is passed to the
		// buy screen.
		for(ProductResp.Product pro:product){
			if(pro.isHasIdCard()){
				hasIdCard=true;
				break;
			}
		}
		// An empty product list means the package's products were all deleted, so a prompt to
		// re-edit is shown instead.
		if (product.size()==0) {
			ToastUtil.showError("包含的产品都已经被删除，请重新编辑打包产品");
		} else {
			if (adapter != null) {
				adapter.addAll(product);
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_buy:
			// Passes the package id, image, hasIdCard and two fixed arguments to the buy screen.
			startActivity(ShopProductBuyActivity.newIntent(id, imgUrl,true,hasIdCard,0));
			break;
		default:
			break;
		}
	}

}
