/*
 * Shows a paged, pull-to-refresh grid of products for one scenic spot, filtered by a category code
 * that the tab buttons switch. onCreate reads the spot's name and id from the extras that
 * newIntent puts in, takes the cached expert and loads page 1. Tapping a tab stores the new code,
 * restyles the tabs and reloads from page 1. Pull-down reloads page 1 and pull-up asks for the
 * next page. Each request goes through getCateProduct, whose response either toggles the empty tip
 * or passes the list to fillData.
 */
package cn.zalvoria.ui.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.PullToRefreshHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopFindAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopFindScenicActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Extra keys shared by newIntent, which writes them, and onCreate, which reads them back.
	 */
	public static final String SCENIC_NAME = "scenic_name";
	public static final String SCENIC_ID = "scenic_id";
	private PullToRefreshGridView gridView;
	/**
	 * Category code sent as the "category" parameter; it stays "3" until a tab is tapped.
	 */
	private String cate = "3";
	private TextView title, tv_tip;
	/**
	 * Placeholder that onCreate overwrites from SCENIC_ID; getStringExtra returns null when the
	 * extra is absent.
	 */
	private String id = "4";
	private String name = "\u8708\u652f\u6d32\u5c9b";
	/**
	 * Last page requested: pull-down resets it to 1, pull-up raises it before sending, and a
	 * failed request for any page above 1 lowers it again.
	 */
	private int current_page = 1;
	private Button btn_food;
	private Button btn_stay;
	private Button btn_shopping;
	private Button btn_entertainment;
	private Button btn_play;
	/**
	 * Tab underlines, which pair with the buttons out of numeric order: food shows line4, stay
	 * line6, entertainment line2, shopping line5 and play line3.
	 */
	protected TextView btn_line2;
	protected TextView btn_line3;
	protected TextView btn_line4;
	protected TextView btn_line5;
	protected TextView btn_line6;
	private ShopFindAdapter scenicAdapter;
	/**
	 * Taken from the cache once in onCreate; while it is null, getCateProduct sends nothing at
	 * all.
	 */
	private Expert expert;

	public static Intent newIntent(String name, String id) {
		Intent intent = new Intent(GlobalContext.getInstance(),
				ShopFindScenicActivity.class);
		intent.putExtra(SCENIC_NAME, name);
		intent.putExtra(SCENIC_ID, id);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_find_scenic);

		// Must be read before getCateProduct(1), which checks this field.
		expert = WCache.getCacheExpert();

		name = getIntent().getStringExtra(SCENIC_NAME);

		id = getIntent().getStringExtra(SCENIC_ID);

		// Views come first because the response callbacks touch gridView and tv_tip.
		initView();
		getCateProduct(1);
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		gridView = (PullToRefreshGridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// scenicAdapter is created in fillData, so items can only be clicked once a page
				// has loaded.
				ProductResp.Product product = (ProductResp.Product) scenicAdapter.getItem(position);

				startActivity(ProductDetailActivity.newIntent(
						product.getPro_id(), false));
			}
		});
		btn_food = (Button) findViewById(R.id.btn_food);
		btn_stay = (Button) findViewById(R.id.btn_stay);
		btn_shopping = (Button) findViewById(R.id.btn_shopping);
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_entertainment = (Button) findViewById(R.id.btn_entertainment);
		btn_food.setOnClickListener(this);
		btn_stay.setOnClickListener(this);
		btn_shopping.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_entertainment.setOnClickListener(this);

		btn_line2 = (TextView) findViewById(R.id.btn_line2);
		btn_line3 = (TextView) findViewById(R.id.btn_line3);
		btn_line4 = (TextView) findViewById(R.id.btn_line4);
		btn_line5 = (TextView) findViewById(R.id.btn_line5);
		btn_line6 = (TextView) findViewById(R.id.btn_line6);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		title = (TextView) findViewById(R.id.title);
		title.setOnClickListener(this);
		// 设置页面标题
		title.setText(name);

		// BOTH enables the pull-down and pull-up callbacks registered below.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);

		PullToRefreshHelper.initIndicator(gridView);
		PullToRefreshHelper.initIndicatorStart(gridView);

		// Leaves 100 pixels below the grid.
		gridView.setPadding(0, 0, 0, 100);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				current_page = 1;
				getCateProduct(current_page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// On page 2, a pull-up asks for page 3; if that fails, current_page drops back to
				// 2.
				current_page++;
				getCateProduct(current_page);

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Maps each tab to its category code: food 1, stay 2, entertainment 3, shopping 4, play 6.
		// The title registers this listener but has no case, so a tap on it does nothing.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_food:
			togglePage("1");
			break;
		case R.id.btn_stay:
			togglePage("2");
			break;
		case R.id.btn_shopping:
			togglePage("4");
			break;
		case R.id.btn_entertainment:
			togglePage("3");
			break;
		case R.id.btn_play:
			togglePage("6");
			break;
		}
	}

	/**
	 * 切换栏目
	 * 
	 * @Title: togglePage
	 * @return void
	 */
	private void togglePage(String category) {
		// Must be set before clearCurrrentStyle, whose request reads the cate field.
		cate = category;
		clearCurrrentStyle(cate);
	}

	/**
	 * Greys every tab and hides every underline, reloads from page 1, then highlights the chosen
	 * tab in btn_bg at 13sp. Codes other than the five cases leave every tab grey.
	 */
	private void clearCurrrentStyle(String category) {
		btn_food.setTextColor(Color.rgb(155, 155, 155));
		btn_stay.setTextColor(Color.rgb(155, 155, 155));
		btn_shopping.setTextColor(Color.rgb(155, 155, 155));
		btn_entertainment.setTextColor(Color.rgb(155, 155, 155));
		btn_play.setTextColor(Color.rgb(155, 155, 155));
		btn_line2.setVisibility(View.GONE);
		btn_line3.setVisibility(View.GONE);
		btn_line4.setVisibility(View.GONE);
		btn_line5.setVisibility(View.GONE);
		btn_line6.setVisibility(View.GONE);
		current_page = 1;
		// The request is asynchronous, so the tabs are restyled before its response arrives.
		getCateProduct(current_page);
		switch (category) {
		case "1":
			btn_food.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_food.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line4.setVisibility(View.VISIBLE);
			break;
		case "2":
			btn_stay.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_stay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line6.setVisibility(View.VISIBLE);
			break;
		case "3":
			btn_entertainment.setTextColor(getResources().getColor(
					R.color.btn_bg));
			btn_entertainment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line2.setVisibility(View.VISIBLE);
			break;
		case "4":
			btn_shopping.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_shopping.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line5.setVisibility(View.VISIBLE);
			break;
		case "6":
			btn_play.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line3.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Sends the expert's id and access token, the category, the scenic id and the page, then
	 * handles the reply on the callbacks below.
	 */
	public void getCateProduct(final int pager) {

		if (expert != null) {
			String url = "https://api.shopservice.example/v1/b/expert-product/get-scenic-product";
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("category", String.valueOf(cate));
			params.put("scenic_id", id);
			params.put("page_id", String.valueOf(pager));
			PublicReq.request(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// Ends the pull animation before parsing, so it stops even when parsing fails.
					gridView.onRefreshComplete();
					ProductResp respData = GsonHelper.parseObject(response,
							ProductResp.class);
					if (respData != null) {
						if (respData.isSuccess()) {
							// Page 1 drops the old rows, so a refresh or a tab switch starts from
							// an empty list.
							if (scenicAdapter != null && pager == 1) {
								scenicAdapter.clear();
							}
							// Only an empty first page shows the tip; an empty later page still
							// goes to fillData.
							if (pager == 1
									&& respData.getProduct().size() == 0) {
								gridView.setVisibility(View.GONE);
								tv_tip.setVisibility(View.VISIBLE);
							} else {
								gridView.setVisibility(View.VISIBLE);
								tv_tip.setVisibility(View.GONE);
								fillData(respData.getProduct());
							}
						} else {
							// A failed pull-up gives its page back, so the next pull-up asks for it again.
							if (pager > 1) current_page--;
							ToastUtil.showError(respData.getMsg());
						}
					} else {
						if (pager > 1) current_page--;
						ToastUtil.showError(R.string.network_data_error);
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					gridView.onRefreshComplete();
					if (pager > 1) current_page--;
					ToastUtil.showError(R.string.network_error);
				}
			}, params);

		}

	}

	/**
	 * A null list shows the tip. The first call creates the adapter and attaches it to the grid;
	 * later calls hand the list to setProducts on the same adapter.
	 */
	protected void fillData(List<ProductResp.Product> product) {
		if (product == null) {
			gridView.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.GONE);
		}
		if (scenicAdapter == null) {
			scenicAdapter = new ShopFindAdapter(product, this);
			gridView.setAdapter(scenicAdapter);
		} else {
			scenicAdapter.setProducts(product);
		}
	}

}
