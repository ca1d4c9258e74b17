/*
 * Shows the cached expert's products for one category in a paged grid inside a pull-to-refresh
 * scroll view, with a tip text when the first page is empty. onCreate loads page 1 of the starting
 * category, and each category button goes through togglePage and clearCurrrentStyle, which restyle
 * the tabs, reset the page to 1 and reload. Pulling down reloads page 1, pulling up requests the
 * next page, and getCateProduct's callbacks end the refresh and undo the page step when a pull-up
 * fails. Results go through fillData, which creates the grid adapter once and appends to it
 * afterwards, while a page-1 success clears it first. A confirmed one-key add posts a request for
 * all products, then spins its button and reloads page 1.
 */
package cn.zalvoria.ui.shop;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.animation.Rotate3dAnimation;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.PullToRefreshHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.MyGridView;
import cn.zalvoria.app.widget.MyScrollview;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopScenicAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 达人商品页面
 */
public class ShopPersonActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView title;

	private View view;

	private Expert expert;

	private MyGridView gridView;

	/**
	 * Category code sent with every product request; it starts at "3" and is replaced only by
	 * togglePage.
	 */
	private String cate = "3";

	private Button btn_food;
	private Button btn_stay;
	private Button btn_shopping;
	private Button btn_play;
	private Button btn_entertainment;
	private Button btn_travel;

	private Button btn_onekeyadd;

	private ShopScenicAdapter scenicAdapter;

	/**
	 * Page last requested; set to 1 by a refresh or a category switch, and stepped back when a
	 * pull-up fails.
	 */
	private int current_page = 1;

	private PullToRefreshScrollView pull_scrollView;

	private ImageView img_down;

	/**
	 * Underlines matched to tabs in clearCurrrentStyle: line2 to "3", line3 to "6", line4 to "1",
	 * line5 to "4", line6 to "2" and line7 to "5".
	 */
	protected TextView btn_line2;

	protected TextView btn_line3;

	protected TextView btn_line4;

	protected TextView btn_line5;

	protected TextView btn_line6;

	protected TextView btn_line7;

	private TextView tv_tip;

	/**
	 * The component is resolved against the application context, so callers need no context of
	 * their own to build the intent.
	 */
	public static Intent newIntent() {
		Intent intent = new Intent(GlobalContext.getInstance(), ShopPersonActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_person);
		expert = WCache.getCacheExpert();
		initView();
		getCateProduct(1);
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		view = findViewById(R.id.view);
		view.setOnClickListener(this);

		gridView = (MyGridView) findViewById(R.id.grid_view);
		pull_scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_scrollView);

		btn_onekeyadd = (Button) findViewById(R.id.btn_onekeyadd);
		btn_onekeyadd.setOnClickListener(this);
		// The one-key add button and the down arrow start hidden, and nothing in this class makes
		// them visible again.
		btn_onekeyadd.setVisibility(View.GONE);

		img_down = (ImageView) findViewById(R.id.img_down);
		img_down.setVisibility(View.GONE);

		btn_food = (Button) findViewById(R.id.btn_food);
		btn_stay = (Button) findViewById(R.id.btn_stay);
		btn_shopping = (Button) findViewById(R.id.btn_shopping);
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_entertainment = (Button) findViewById(R.id.btn_entertainment);
		btn_travel = (Button) findViewById(R.id.btn_travel);

		btn_food.setOnClickListener(this);
		btn_stay.setOnClickListener(this);
		btn_shopping.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_entertainment.setOnClickListener(this);
		btn_travel.setOnClickListener(this);

		btn_line2 = (TextView) findViewById(R.id.btn_line2);
		btn_line3 = (TextView) findViewById(R.id.btn_line3);
		btn_line4 = (TextView) findViewById(R.id.btn_line4);
		btn_line5 = (TextView) findViewById(R.id.btn_line5);
		btn_line6 = (TextView) findViewById(R.id.btn_line6);
		btn_line7 = (TextView) findViewById(R.id.btn_line7);

		tv_tip = (TextView) findViewById(R.id.tv_tip);

		title = (TextView) findViewById(R.id.title);
		title.setText("达人商品");

		// Mode BOTH enables pulling down and pulling up; the two listener methods below drive
		// paging through current_page.
		pull_scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		PullToRefreshHelper.initIndicator(pull_scrollView);
		PullToRefreshHelper.initIndicatorStart(pull_scrollView);
		pull_scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollview>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyScrollview> refreshView) {
				current_page = 1;
				getCateProduct(current_page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyScrollview> refreshView) {
				// current_page is raised before the request, and getCateProduct lowers it again if
				// this page fails: for example, 3 becomes 4 on pull-up, then goes back to 3 on a
				// network error.
				current_page++;
				getCateProduct(current_page);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			finish();
			break;
		// 娱乐
		case R.id.btn_entertainment:
			togglePage("3");
			break;
		case R.id.btn_play:
			togglePage("6");
			break;
		// 美食
		case R.id.btn_food:
			togglePage("1");
			break;
		// 购物
		case R.id.btn_shopping:
			togglePage("4");
			break;
		case R.id.btn_stay:
			togglePage("2");
			break;
		case R.id.btn_travel:
			togglePage("5");
			break;
		// 一键添加所有
		case R.id.btn_onekeyadd: {
			// The dialog uses a custom layout; both buttons close it first, and only OK goes on to
			// addAllProducts.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_ok, null);
			dialog.setView(inflate, 0, 0, 0, 0);
			TextView title = (TextView) inflate.findViewById(R.id.title);
			TextView msg = (TextView) inflate.findViewById(R.id.msg);
			title.setText("提示");
			msg.setText("确认将达人全部产品添加到商城？");
			dialog.show();
			inflate.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			inflate.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					addAllProducts();
				}
			});
		}
			break;
		default:
			break;
		}
	}

	private void addAllProducts() {
		if (expert != null) {
			String url = "https://api.shop.example/v1/b/expert-product/add-all-scenic-product";
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());

			PublicReq.request(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Resp resp = GsonHelper.parseObject(response, Resp.class);
					// Any parseable response counts, whether or not it reports success. The button
					// spins, page 1 of the current category reloads, and the button's click
					// listener is removed so the add cannot be requested again from this screen.
					if (resp != null) {
						applyRotation(btn_onekeyadd, 0, 360);
						getCateProduct(1);
						// getCateProduct receives the page as an argument, so setting current_page
						// after the call still leaves the next pull-up asking for page 2.
						current_page = 1;
						btn_onekeyadd.setOnClickListener(null);
						ToastUtil.showMes(resp.getMsg());
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}, params);
		}
	}

	private void applyRotation(View animView, float startAngle, float toAngle) {
		// getWidth and getHeight return ints, so halving truncates before the float conversion: a
		// 101-pixel width gives 50.0.
		final float centerX = animView.getWidth() / 2;
		final float centerY = animView.getHeight() / 2;

		final Rotate3dAnimation rotation = new Rotate3dAnimation(startAngle, toAngle, centerX, centerY, 0.0f, true);
		rotation.setDuration(800);
		// setFillAfter keeps the view at the end angle once the 800 ms run is over.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		animView.startAnimation(rotation);
	}

	private void togglePage(String category) {
		this.cate = category;
		// clearCurrrentStyle also starts the reload, so the new category must be stored before it
		// is called.
		clearCurrrentStyle(cate);
	}

	/**
	 * 清空当前状态
	 * 
	 * @param category
	 */
	private void clearCurrrentStyle(String category) {
		btn_food.setTextColor(Color.rgb(155, 155, 155));
		btn_stay.setTextColor(Color.rgb(155, 155, 155));
		btn_shopping.setTextColor(Color.rgb(155, 155, 155));
		btn_entertainment.setTextColor(Color.rgb(155, 155, 155));
		btn_play.setTextColor(Color.rgb(155, 155, 155));
		btn_travel.setTextColor(Color.rgb(155, 155, 155));
		btn_line2.setVisibility(View.GONE);
		btn_line3.setVisibility(View.GONE);
		btn_line4.setVisibility(View.GONE);
		btn_line5.setVisibility(View.GONE);
		btn_line6.setVisibility(View.GONE);
		btn_line7.setVisibility(View.GONE);
		// The reload reads the cate already set by togglePage; the switch below changes only
		// styles.
		current_page = 1;
		getCateProduct(current_page);
		// Only the selected tab gets the highlight colour, 13 sp text and its underline; an
		// unknown code leaves every tab grey with no underline shown.
		switch (category) {

		// 娱乐
		case "3":
			btn_entertainment.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_entertainment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line2.setVisibility(View.VISIBLE);
			break;
		// 玩乐
		case "6":
			btn_play.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line3.setVisibility(View.VISIBLE);
			break;
		// 美食
		case "1":
			btn_food.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_food.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line4.setVisibility(View.VISIBLE);
			break;
		// 购物
		case "4":
			btn_shopping.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_shopping.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line5.setVisibility(View.VISIBLE);
			break;
		// 住宿
		case "2":
			btn_stay.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_stay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line6.setVisibility(View.VISIBLE);
			break;
		case "5":
			btn_travel.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_travel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line7.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void getCateProduct(final int pager) {
		if (expert != null) {
			String url = "https://api.shop.example/v1/b/expert-product/get-scenic-product";
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			// Unlike the fragment's request, this one always sends category, along with page_id
			// and is_expert_product.
			params.put("is_expert_product", "1");
			params.put("category", cate);
			params.put("page_id", String.valueOf(pager));

			PublicReq.request(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					ProductResp respData = GsonHelper.parseObject(response, ProductResp.class);
					if (respData != null) {
						if (respData.isSuccess()) {

							// Refresh is ended on success, on a failed or unparsable response and on a
							// network error.
							pull_scrollView.onRefreshComplete();
							if (scenicAdapter != null) {
								// Only a page-1 success clears the adapter, so later pages are
								// added to what is already shown.
								if (pager == 1) {
									scenicAdapter.clear();
								}
							}

							// The tip replaces the grid only for an empty first page; an empty
							// later page keeps the grid visible and still passes the list to
							// fillData.
							if (pager == 1 && respData.getProduct().size() == 0) {
								pull_scrollView.setVisibility(View.GONE);
								tv_tip.setVisibility(View.VISIBLE);
							} else {
								pull_scrollView.setVisibility(View.VISIBLE);
								tv_tip.setVisibility(View.GONE);
								fillData(respData.getProduct());
							}

						} else {
							pull_scrollView.onRefreshComplete();
							// A failed pull-up gives its page back, so the next pull-up asks for it again.
							if (pager > 1) current_page--;
							ToastUtil.showError(respData.getMsg());
						}
					} else {
						pull_scrollView.onRefreshComplete();
						// An unparsable response gets the same refresh end and page rollback as a
						// failed one, plus a generic data error message.
						if (pager > 1) current_page--;
						ToastUtil.showError(R.string.network_data_error);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					pull_scrollView.onRefreshComplete();
					if (pager > 1) current_page--;
					ToastUtil.showError(R.string.network_error);
				}
			}, params);
		}
	}

	/**
	 * A null list shows the tip, while any non-null list, even an empty one, shows the grid. The
	 * first call builds the adapter with the current category and this activity; later calls
	 * update its category, append the products and redraw.
	 */
	protected void fillData(List<ProductResp.Product> products) {
		if (products == null) {
			pull_scrollView.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
		} else {
			pull_scrollView.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.GONE);
		}
		if (scenicAdapter == null) {
			scenicAdapter = new ShopScenicAdapter(getApplicationContext(), products, cate, this);
			gridView.setAdapter(scenicAdapter);
		} else {
			scenicAdapter.setCate(cate);
			scenicAdapter.addAllProduct(products);
			scenicAdapter.notifyDataSetChanged();
		}
	}
}
