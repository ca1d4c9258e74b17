/*
 * Shows one category of the product shop as a sticky-header grid, with the category code taken
 * from the fragment arguments. onCreateView reads the code and the cached Expert, then requests
 * the product list. Each successful response clears the adapter and refills it through fillData,
 * which builds the adapter on the first non-empty result and appends after that. The code "-1"
 * switches to a recommended-products endpoint and has its own empty text and failure handling.
 * refershData lets callers either reload the list or just redraw it.
 */
package cn.zalvoria.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.stickygridheaders.StickyGridHeadersGridView;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductResp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.ShopFragment;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopCommodityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品中心分类页
 * 
 */
public class ShopCateChildFragment extends BaseFragment {
	/**
	 * Argument key for the category code string; onCreateView parses it with Integer.parseInt, so
	 * it must be numeric.
	 */
	private static final String ARG_TYPE = "ARG_TYPE";
	private TextView tv_tip;
	// 根视图
	private View view;
	private StickyGridHeadersGridView grid_view;

	private int currentPage = 1;

	private String cate = "";

	private ShopCommodityAdapter shopCommodityAdapter;

	private Expert expert = null;

	/**
	 * fillData shows the empty tip for an empty list only while this is true.
	 */
	private boolean isEmpty = true;
	private boolean isSuccess = false;
	
	private ShopFragment.OnAddCartListenter cartListenter;
    
    public static ShopCateChildFragment newFragment(String type) {
		ShopCateChildFragment f = new ShopCateChildFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TYPE, type);
		f.setArguments(args);
		return f;
	}
    
    /**
     * Must be set before the first non-empty load, because fillData hands the listener over only
     * when it creates the adapter.
     */
    public void setCartListenter(ShopFragment.OnAddCartListenter cartListenter) {
		this.cartListenter = cartListenter;
	}

	/**
	 * 加载view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shop_child, container, false);

		cate = getArguments().getString(ARG_TYPE);
		expert = WCache.getCacheExpert();

		initView();
		getCateProduct(Integer.parseInt(cate), currentPage);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 刷新数据
	 * @param type 1为重新加载，其他为刷新列表
	 */
	public void refershData(int type) {
		// Type 1 resets the page to 1 and requests again, and the response clears and refills the
		// grid; other values only redraw the existing items.
		if(type == 1) {
			currentPage = 1;
			getCateProduct(2, currentPage);
		} else {
			if(shopCommodityAdapter != null)
				shopCommodityAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		grid_view = (StickyGridHeadersGridView) view
				.findViewById(R.id.grid_view);

		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		
		// The recommend tab ("-1") gets its own empty-state text.
		if ("-1".equals(cate)) {
			tv_tip.setText("在右上角的装修商城里推荐下最好的产品吧：）");
		}else{
			tv_tip.setText("暂时还没有该类型的产品哦~");
		}
	}

	/**
	 * 填充list列表
	 * 
	 * @param products
	 */
	private void fillData(List<ProductResp.Product> products) {
		if (products == null || products.isEmpty() || products.size()<=0) {
			if (isEmpty) {
				grid_view.setVisibility(View.GONE);
				tv_tip.setVisibility(View.VISIBLE);
			}
		} else {
			grid_view.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.GONE);
			
			
			// The first non-empty list creates the adapter and attaches the cart listener; later
			// lists are appended with addProducts, so the response handler clears first to replace
			// the contents rather than extend them.
			if(shopCommodityAdapter == null) {
				shopCommodityAdapter = new ShopCommodityAdapter(getActivity(), products);
				shopCommodityAdapter.setCartListenter(cartListenter);
				grid_view.setAdapter(shopCommodityAdapter);
			} else {
				shopCommodityAdapter.addProducts(products);
			}
		}
	}

	/**
	 * 获取商品分类数据
	 */
	public boolean getCateProduct(int loadType, int currentPage) {
		// With no cached Expert, nothing is requested and the grid keeps its current state.
		if (expert != null) {
			String url = "https://api.storefront.example/v1/b/expert-product/get-expert-product";
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			// 不为全部时状况下才带参数
			if ("3".equals(cate) || "1".equals(cate) || "4".equals(cate)
					|| "2".equals(cate) || "1".equals(cate) || "6".equals(cate)) {
				params.put("category", String.valueOf(cate));
			}else if("-1".equals(cate)){
				url = "https://api.storefront.example/v1/b/expert-product/get-recommend-product";
			}
			PublicReq.request(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ProductResp respData = GsonHelper.parseObject(
									response, ProductResp.class);
							if (respData != null) {
								if (respData.isSuccess()) {
									// Clearing before fillData makes each successful response
									// replace the grid contents instead of adding to them.
									if(shopCommodityAdapter != null)
										shopCommodityAdapter.clearProducts();

									
									if ("-1".equals(cate)) {
										if(shopCommodityAdapter != null)
											shopCommodityAdapter.clearProducts();
									}

									fillData(respData.getProduct());
								} else {
									// For the recommend tab, a failed or unparsable response also
									// shows the empty state along with the toast; other categories
									// keep their current items.
									if ("-1".equals(cate)) {
										fillData(new ArrayList<ProductResp.Product>());
									}
									ToastUtil.showError(respData.getMsg());
								}
							} else {
								if ("-1".equals(cate)) {
									fillData(new ArrayList<ProductResp.Product>());
								}
								ToastUtil
										.showError(R.string.network_data_error);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error shows nothing for ordinary categories; only the
							// recommend tab is cleared to its empty state.
							if ("-1".equals(cate)) {
								if(shopCommodityAdapter != null)
									shopCommodityAdapter.clearProducts();
								
								fillData(new ArrayList<ProductResp.Product>());
							}
						}
					}, params);
		}
		return isSuccess;
	}
}
