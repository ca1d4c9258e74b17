/*
 * Shows one expert's products in a grid that can be filtered by category tabs, with
 * pull-to-refresh and bottom-of-list paging. When the view is created, it asks the server which
 * categories the cached expert has and shows only those tabs. Each onResume resets to the all tab
 * and page 1, then reloads. getCateProduct fetches the whole product list for the current cate and
 * caches it in PagerUtill, and fillData passes one page at a time to the adapter, so scrolling to
 * the bottom pages through that cache without a new request. The adapter's add callback refreshes
 * the expert profile, then redirect checks the expert's status before opening the buy screen.
 */
package cn.zalvoria.ui.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.PagerUtill;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.RefreshLayout;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductCategory;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.net.RespData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.ShopFragment;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopCommodityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//购物里面的商品分类页面
public class ShopExpertFragment extends BaseFragment implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Tab buttons; initView stores each one's category code as its view tag, and onClick reads it
	 * back into cate.
	 */
	private Button btn_recomm, btn_entertainment, btn_travel, btn_shopping, btn_food, btn_stay, btn_play;
	/**
	 * Underlines, one per tab, in the same order as the positions in clearCurrrentStyle: line1
	 * belongs to btn_recomm, line2 to btn_entertainment, and so on up to line7 for btn_travel.
	 */
	private TextView btn_line1, btn_line2, btn_line3, btn_line4, btn_line5, btn_line6, btn_line7;
	private RefreshLayout swipe_container;
	private GridView gridView;
	private TextView tv_tip;
	private ShopCommodityAdapter shopCommodityAdapter;
	/**
	 * Holds the full product list from the last successful response and serves it in pages; it
	 * stays null until that first success.
	 */
	private PagerUtill<ProductResp.Product> pagerUtill;
	/**
	 * Category code that getCateProduct sends; "0" (set on create and resume) and "-1" (the all
	 * tab's tag) are never sent, so the server returns every category.
	 */
	private String cate;
	/**
	 * One-based index into pagerUtill; fillData treats page 1 specially when deciding whether to
	 * show the empty tip.
	 */
	private int pagerNum = 1;//页数
	/**
	 * Taken from WCache; getProductCategory and getCateProduct do nothing while it is null.
	 */
	private Expert expert;

	/**
	 * Optional outside observer; initView forwards the grid's scroll events to it only when it is
	 * set.
	 */
	private ScrollListener scrollListener;
	/**
	 * Display names for the visible tabs, starting with "全部", in the order the server listed the
	 * categories; rebuilt by initTitle.
	 */
	private List<String> titles = null;

	/**
	 * The arguments bundle is empty; the expert comes from WCache in onCreate instead.
	 */
	public static ShopExpertFragment newFragment() {
		ShopExpertFragment fragment = new ShopExpertFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		expert = WCache.getCacheExpert();
		cate = "0";
		titles = new ArrayList<>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment drops the previous tab and page. clearCurrrentStyle can
		// touch the buttons here because onCreateView has already bound them before onResume runs.
		pagerNum = 1;
		cate = "0";
		clearCurrrentStyle(0);
		getCateProduct();
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters from XML are not applied
		// against the container.
		View view = inflater.inflate(R.layout.shop_expert, null);
		initView(view);
		// Tabs load once per view creation, while products load in onResume.
		getProductCategory();
		return view;
	}

	//获得购买商品的type值
	private void getProductCategory(){
		if(expert!=null){
			Map<String , String> params = new HashMap<>();
			params.put("expert_id",expert.getId().toString());
			params.put("access_token",expert.getAccess_token());
			PublicReq.request("https://api.app-backend.example/v1/b/expert-product/get-new-expert-product-category", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					ProductCategory respData = GsonHelper.parseObject(
							response, ProductCategory.class);
					if (respData != null) {
						// Only code "0" updates the tabs; any other code or an unparsable body
						// leaves them unchanged without a message.
						if ("0".equals(respData.getCode())) {
							// Clearing before addAll makes a repeat load replace the codes instead
							// of appending them.
							list.clear();
							list.addAll(respData.getCategory());
							initTitle();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.showError(R.string.network_error);
				}
			},params);
		}
	}

	/**
	 * Category codes from the last successful category response; initTitle ignores any code other
	 * than "1" to "6".
	 */
	private ArrayList<String> list = new ArrayList<>();
	private void initTitle(){
		titles = new ArrayList<>();
		titles.add("全部");
		if(list!=null){
			// Hides every category tab and underline, then reselects the all tab, so only
			// categories the server returned reappear; btn_recomm is never hidden.
			btn_play.setVisibility(View.GONE);
			btn_food.setVisibility(View.GONE);
			btn_entertainment.setVisibility(View.GONE);
			btn_shopping.setVisibility(View.GONE);
			btn_stay.setVisibility(View.GONE);
			btn_travel.setVisibility(View.GONE);

			btn_line1.setVisibility(View.GONE);
			btn_line2.setVisibility(View.GONE);
			btn_line3.setVisibility(View.GONE);
			btn_line4.setVisibility(View.GONE);
			btn_line5.setVisibility(View.GONE);
			btn_line6.setVisibility(View.GONE);
			btn_line7.setVisibility(View.GONE);

			clearCurrrentStyle(0);
		}
		if(list!=null)
			for(String s : list){
				// Example: list ["1","3"] gives titles ["全部","美食","娱乐"] and shows btn_food and
				// btn_entertainment. A duplicate code adds its title twice but leaves the button
				// simply visible.
				if ("3".equals(s)) {
					titles.add("娱乐");
					btn_entertainment.setVisibility(View.VISIBLE);
				} else if ("6".equals(s)) {
					titles.add("门票");
					btn_play.setVisibility(View.VISIBLE);
				} else if ("1".equals(s)) {
					titles.add("美食");
					btn_food.setVisibility(View.VISIBLE);
				} else if ("4".equals(s)) {
					titles.add("购物");
					btn_shopping.setVisibility(View.VISIBLE);
				} else if ("2".equals(s)) {
					titles.add("住宿");
					btn_stay.setVisibility(View.VISIBLE);
				} else if ("5".equals(s)) {
					titles.add("出行");
					btn_travel.setVisibility(View.VISIBLE);
				}
			}

	}

	private void initView(View view) {

		btn_line1 = (TextView) view.findViewById(R.id.btn_line1);
		btn_line2 = (TextView) view.findViewById(R.id.btn_line2);
		btn_line3 = (TextView) view.findViewById(R.id.btn_line3);
		btn_line4 = (TextView) view.findViewById(R.id.btn_line4);
		btn_line5 = (TextView) view.findViewById(R.id.btn_line5);
		btn_line6 = (TextView) view.findViewById(R.id.btn_line6);
		btn_line7 = (TextView) view.findViewById(R.id.btn_line7);

		btn_recomm = (Button) view.findViewById(R.id.btn_recomm);
		btn_food = (Button) view.findViewById(R.id.btn_food);
		btn_stay = (Button) view.findViewById(R.id.btn_stay);
		btn_shopping = (Button) view.findViewById(R.id.btn_shopping);
		btn_entertainment = (Button) view.findViewById(R.id.btn_entertainment);
		btn_play = (Button) view.findViewById(R.id.btn_play);
		btn_travel = (Button) view.findViewById(R.id.btn_travel);

		btn_recomm.setOnClickListener(this);
		// Each tag is the category code that onClick copies into cate; "-1" is not forwarded by
		// getCateProduct, so this tab loads everything.
		btn_recomm.setTag("-1");
		btn_entertainment.setOnClickListener(this);
		btn_entertainment.setTag("3");
		btn_play.setOnClickListener(this);
		btn_play.setTag("6");
		btn_food.setOnClickListener(this);
		btn_food.setTag("1");
		btn_stay.setOnClickListener(this);
		btn_stay.setTag("2");
		btn_shopping.setOnClickListener(this);
		btn_shopping.setTag("4");
		btn_travel.setOnClickListener(this);
		btn_travel.setTag("5");

		swipe_container = (RefreshLayout) view
				.findViewById(R.id.swipe_container);
		gridView = (GridView) view.findViewById(R.id.gridView);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);

		// 设置刷新指示部件颜色方案
		swipe_container.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		// 设置刷新监听器
		swipe_container
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// isRefresh makes onLoad ignore the bottom of the list until the refresh
						// response arrives, so paging cannot advance through a list that is about
						// to be replaced.
						isRefresh = true;
						pagerNum = 1;
						getCateProduct();
					}
				});
		// 设置滚动到底端监听器
		swipe_container.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				if (!isRefresh) {
					pagerNum++;
					// The next page comes from the local pagerUtill. When getEntity returns null,
					// the footer just stops loading and nothing is added.
					if (pagerUtill != null
							&& pagerUtill.getEntity(pagerNum) != null) {
						fillData(pagerUtill.getEntity(pagerNum));
						swipe_container.setLoading(false);
					} else {
						swipe_container.setLoading(false);
					}

				} else {
					swipe_container.setLoading(false);
				}
			}

			@Override
			public void setFooterView(boolean isFooterVisible) {

			}
		});

		swipe_container.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null)
					scrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListener != null)
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	/**
	 * Set by the inline pull-to-refresh listener; both response callbacks of getCateProduct clear
	 * it.
	 */
	private boolean isRefresh = false;

	private void getCateProduct() {
		if (expert != null) {
			String url = "https://api.app-backend.example/v1/b/expert-product/get-new-expert-product";
			Map<String, String> params = new HashMap<>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			// The category parameter is added only for codes 1 to 6; for "0" or "-1" it is
			// omitted.
			if ("3".equals(cate) || "1".equals(cate) || "4".equals(cate)
					|| "2".equals(cate) || "1".equals(cate)
					|| "6".equals(cate) || "5".equals(cate)) {
				params.put("category", String.valueOf(cate));
			}
			PublicReq.request(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					isRefresh = false;
					ProductResp respData = GsonHelper.parseObject(
							response, ProductResp.class);
					if (swipe_container != null) {
						// Stops the spinner on any response, whether or not it succeeds.
						swipe_container.setRefreshing(false);
					}
					if (respData != null) {
						if (respData.isSuccess()) {
							// Replaces the cached list and empties the adapter before filling. The
							// result is that a new tab or a refresh shows only the fresh results
							// from pagerNum, which every path that reaches here has reset to 1.
							if (pagerUtill != null) {
								pagerUtill.clear();
								pagerUtill.setEntity(respData.getProduct());
							} else
								pagerUtill = new PagerUtill<ProductResp.Product>(
										respData.getProduct());
							if (shopCommodityAdapter != null)
								shopCommodityAdapter.clearProducts();
							fillData(pagerUtill.getEntity(pagerNum));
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
					isRefresh = false;
					if (swipe_container != null) {
						swipe_container.setRefreshing(false);
					}
					ToastUtil.showError(R.string.network_error);
				}
			}, params);
		}
	}

	private void fillData(List<ProductResp.Product> products) {
		// 第一页没有数据时显示提示
		if ((products == null || products.isEmpty() || products.size() == 0) && pagerNum == 1) {
			swipe_container.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
			return;
		}
		swipe_container.setVisibility(View.VISIBLE);
		tv_tip.setVisibility(View.GONE);

		// The adapter is built once, from the first page and with the cart callback; later calls
		// append through addProducts, so callers must call clearProducts first to start over.
		if (shopCommodityAdapter == null) {
			shopCommodityAdapter = new ShopCommodityAdapter(getActivity(),
					products);
			shopCommodityAdapter
					.setCartListenter(new ShopFragment.OnAddCartListenter() {
						@Override
						public void onAdd(View view, final ProductResp.Product product) {
							getExpert(product);
						}
					});
			gridView.setAdapter(shopCommodityAdapter);
		} else {
			shopCommodityAdapter.addProducts(products);
		}
	}

	/**
	 * Fetches the expert's profile, stores it with the current token under "expert_data", and then
	 * calls redirect. redirect runs from finally and from the error listener, so the purchase
	 * check goes ahead even when the fetch fails or parsing throws.
	 */
	private void getExpert(final ProductResp.Product product){
		Map<String , String> params = new HashMap<>();
		params.put("expert_id",expert.getId().toString());
		params.put("access_token",expert.getAccess_token());
		PublicReq.request("https://api.app-backend.example/v1/b/expert/get-expert-personal-info", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try{
					RespData respData =  GsonHelper.parseObject(response,RespData.class);
					if(respData!=null && respData.isSuccess()){
						// Converts respData.getExpert() into an Expert through a JSON round trip.
						// The current access token is copied in before saving, so the stored
						// profile keeps it.
						Expert et = GsonHelper.parseObject(GsonHelper.toJson(respData.getExpert()),Expert.class);
						if(et != null){
							et.setAccess_token(expert.getAccess_token());
							SPUtils.put("expert_data", GsonHelper.toJson(et));
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					redirect(product);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				redirect(product);
			}
		},params);
	}


	private void redirect(ProductResp.Product product){
		// Re-reads the expert from WCache instead of trusting the field. isAdded stops
		// startActivity from being called after the fragment has been detached while the request
		// was pending.
		expert = WCache.getCacheExpert();
		if(expert!=null && isAdded()){
			// "20" allows buying unless the product's expert_id equals the expert's own id. "30"
			// and "10" show their messages, and any other value does nothing.
			if ("20".equals(expert.getCheck_expert())) {
				if(expert.getId().intValue()==product.getExpert_id()){
					ToastUtil.showError("达人不能购买自己的产品");
				}else{
					// The two branches differ only in the package flag passed to newIntent.
					if(product.isIs_package()){
						startActivity(ShopProductBuyActivity.newIntent(product
								.getPro_id(), product.getUrl(),true,product.isHasIdCard(),product.getExpert_id()));
					}else{
						startActivity(ShopProductBuyActivity.newIntent(product
								.getPro_id(), product.getUrl(),false,product.isHasIdCard(),product.getExpert_id()));
					}
				}
			} else if ("30".equals(expert.getCheck_expert())) {
				ToastUtil.showError("您的达人认证信息不合格，请按照要求重新上传~");
			} else if ("10".equals(expert.getCheck_expert())) {
				ToastUtil.showError("需要在认证成功之后才可以购买产品哦，请耐心等待：）");
			}
		}
	}

	@Override
	public void onRefresh() {
		// Resets the page and reloads like the inline listener, but does not set isRefresh.
		pagerNum = 1;
		getCateProduct();
	}

	@Override
	public void onClick(View view) {
		// Each tab highlights itself, resets to page 1 and empties the grid, then takes cate from
		// its tag and reloads. The togglePage position follows the layout order, not the code; for
		// example, btn_play is position 2 but category "6".
		switch (view.getId()) {
			case R.id.btn_recomm:
				togglePage(0);
				cate = (String) view.getTag();
				getCateProduct();
				break;
			case R.id.btn_entertainment:
				togglePage(1);
				cate = (String) view.getTag();
				getCateProduct();
				break;
			case R.id.btn_play:
				togglePage(2);
				cate = (String) view.getTag();
				getCateProduct();
				break;
			case R.id.btn_food:
				togglePage(3);
				cate = (String) view.getTag();
				getCateProduct();
				break;
			case R.id.btn_shopping:
				togglePage(4);
				cate = (String) view.getTag();
				getCateProduct();
				break;
			case R.id.btn_stay:
				togglePage(5);
				cate = (String) view.getTag();
				getCateProduct();
				break;
			case R.id.btn_travel:
				togglePage(6);
				cate = (String) view.getTag();
				getCateProduct();
				break;
			default:
				break;
		}
	}

	/**
	 * The grid is emptied immediately, so old results are not shown while the new request is
	 * pending.
	 */
	private void togglePage(int position) {
		clearCurrrentStyle(position);
		pagerNum = 1;
		if (shopCommodityAdapter != null)
			shopCommodityAdapter.clearProducts();
	}

	/**
	 * Turns every tab grey and hides every underline, then gives the tab at position pink 13sp
	 * text and shows its underline. A position outside 0 to 6 leaves no tab selected.
	 */
	private void clearCurrrentStyle(int position) {
		btn_recomm.setTextColor(Color.rgb(155, 155, 155));
		btn_food.setTextColor(Color.rgb(155, 155, 155));
		btn_stay.setTextColor(Color.rgb(155, 155, 155));
		btn_shopping.setTextColor(Color.rgb(155, 155, 155));
		btn_entertainment.setTextColor(Color.rgb(155, 155, 155));
		btn_play.setTextColor(Color.rgb(155, 155, 155));
		btn_travel.setTextColor(Color.rgb(155, 155, 155));

		btn_line1.setVisibility(View.GONE);
		btn_line2.setVisibility(View.GONE);
		btn_line3.setVisibility(View.GONE);
		btn_line4.setVisibility(View.GONE);
		btn_line5.setVisibility(View.GONE);
		btn_line6.setVisibility(View.GONE);
		btn_line7.setVisibility(View.GONE);

		switch (position) {
			case 0:
				btn_recomm.setTextColor(Color.rgb(0xff, 0x55, 0x77));
				btn_recomm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				btn_line1.setVisibility(View.VISIBLE);
				break;
			case 1:
				btn_entertainment.setTextColor(Color.rgb(0xff, 0x55, 0x77));
				btn_entertainment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				btn_line2.setVisibility(View.VISIBLE);
				break;
			case 2:
				btn_play.setTextColor(Color.rgb(0xff, 0x55, 0x77));
				btn_play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				btn_line3.setVisibility(View.VISIBLE);
				break;
			case 3:
				btn_food.setTextColor(Color.rgb(0xff, 0x55, 0x77));
				btn_food.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				btn_line4.setVisibility(View.VISIBLE);
				break;
			case 4:
				btn_shopping.setTextColor(Color.rgb(0xff, 0x55, 0x77));
				btn_shopping.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				btn_line5.setVisibility(View.VISIBLE);
				break;
			case 5:
				btn_stay.setTextColor(Color.rgb(0xff, 0x55, 0x77));
				btn_stay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				btn_line6.setVisibility(View.VISIBLE);
				break;
			case 6:
				btn_travel.setTextColor(Color.rgb(0xff, 0x55, 0x77));
				btn_travel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				btn_line7.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Lets a host observe the grid's scrolling; the calls mirror AbsListView.OnScrollListener and
	 * are passed through unchanged.
	 */
	public interface ScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(AbsListView view, int scrollState);
	}


}
