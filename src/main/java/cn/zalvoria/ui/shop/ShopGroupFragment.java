/*
 * Loads one category of the cached expert's products, filters them and shows them in a grid, with
 * a tip text in place of the grid when nothing is left. newFragment packs a category code, a
 * scenic id and an id list into the arguments, and onCreateView reads them back along with the
 * cached expert, binds the views and starts the request. The response callback clears any existing
 * adapter and hands the list to fillData, which keeps only products of the given scenic id.
 * fillData then builds the adapter on the first non-empty load or appends to it afterwards.
 * upDate, setDateChange and setDateAdd reach that adapter and do nothing until it exists.
 */
package cn.zalvoria.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductResp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopGroupAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopGroupFragment extends BaseFragment {

	private static final String ARG_TYPE = "ARG_TYPE";
	private static final String ARG_ID = "ARG_ID";
	private static final String ARG_LIST = "ARG_LIST";

	private GridView grid_view;

	private ShopGroupAdapter groupAdapter;

	/**
	 * Taken from ARG_TYPE; it is stamped onto every loaded product and sent as the request's
	 * category when it is one of the codes "1" to "6".
	 */
	private String cate;

	private Expert expert;

	/**
	 * Products whose scenic id differs from this value are dropped in fillData.
	 */
	private int id;

	private TextView textView;

	/**
	 * Passed unchanged to the adapter when it is created.
	 */
	private List<String> ids;

	/**
	 * Both listeners are read only when a click happens, through the wrappers built in fillData,
	 * so they can be set before or after the data arrives.
	 */
	private ShopGroupAdapter.OnGroupClickListener onGroupClickListener;

	private ShopGroupAdapter.OnPicClickListener picClickListener;

	public static ShopGroupFragment newFragment(String type, int id, List<String> ids) {
		ShopGroupFragment f = new ShopGroupFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TYPE, type);
		args.putInt(ARG_ID, id);
		// The cast requires the caller to pass an ArrayList or null; any other List implementation
		// throws ClassCastException here.
		args.putStringArrayList(ARG_LIST, (ArrayList<String>) ids);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_fragment, container, false);
		expert = WCache.getCacheExpert();
		cate = getArguments().getString(ARG_TYPE);
		id = getArguments().getInt(ARG_ID);
		ids = getArguments().getStringArrayList(ARG_LIST);
		initView(view);
		getCateProduct();
		return view;
	}

	public void upDate() {
		if (groupAdapter != null) {
			groupAdapter.notifyDataSetChanged();
		}
	}

	public void setOnGroupClickLintener(ShopGroupAdapter.OnGroupClickListener groupClickListener) {
		this.onGroupClickListener = groupClickListener;
	}

	public void setOnPicClickLintener(ShopGroupAdapter.OnPicClickListener picClickListener) {
		this.picClickListener = picClickListener;
	}

	public void setDateChange(String id) {
		if (groupAdapter != null) {
			groupAdapter.setDateChange(id);
		}
	}

	public void setDateAdd(String id) {
		if (groupAdapter != null) {
			groupAdapter.setDateAdd(id);
		}
	}

	private void initView(View view) {
		grid_view = (GridView) view.findViewById(R.id.grid_view);
		textView = (TextView) view.findViewById(R.id.tv_tip);
	}

	private void fillData(List<ProductResp.Product> products) {
		if (products == null) {
			products = new ArrayList<>();
		}

		// Every product is tagged with this fragment's category before filtering, including the
		// ones removed below.
		for (ProductResp.Product p : products) {
			p.setCate(cate);
		}

		boolean isAdd = true;

		if (groupAdapter == null) {

			// After remove(i), the i-- makes the next pass look at the element that slid into slot
			// i. For example, with [A, B, C] where B is excluded, i goes 0, then 1 (B removed,
			// back to 0), then 1 again and reaches C. isAdd is reset after each removal, so every
			// element starts unflagged.
			for (int i = 0; i < products.size(); i++) {
				// 判断称否是选中的
				if (products.get(i).getScenic_id() != id) {
					isAdd = false;
				}

				// 判断是否是以下几种 清除数据
				if ("20".equals(products.get(i).getPro_id()) || "2".equals(products.get(i).getPro_id())
						|| "1369".equals(products.get(i).getPro_id())) {
					isAdd = false;
				}

				// 不是就依次往下排
				if (!isAdd) {
					products.remove(i);
					i--;
					isAdd = true;
				}
			}

			if (products.size() > 0) {
				grid_view.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				// The adapter gets wrapper listeners rather than the fields themselves, so later
				// calls to the setters still take effect.
				groupAdapter = new ShopGroupAdapter(products, getActivity(), new ShopGroupAdapter.OnGroupClickListener() {

					@Override
					public void onClick(View view, ProductResp.Product product, int type) {
						onGroupClickListener.onClick(view, product, type);
					}
				}, ids, new ShopGroupAdapter.OnPicClickListener() {

					@Override
					public void onClick(ProductResp.Product product) {
						picClickListener.onClick(product);
					}
				});
				grid_view.setAdapter(groupAdapter);
				groupAdapter.notifyDataSetChanged();

			} else {
				grid_view.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
			}

		} else {

			// Same scenic-id filter for loads after the adapter exists; getCateProduct has called
			// clear on the adapter just before this, so these products follow that clear.
			for (int i = 0; i < products.size(); i++) {
				// 判断称否是选中的
				if (products.get(i).getScenic_id() != id) {
					isAdd = false;
				}

				// 判断是否是以下几种 清除数据
				if ("42".equals(products.get(i).getPro_id()) || "2".equals(products.get(i).getPro_id())) {
					isAdd = false;
				}

				// 不是就依次往下排
				if (!isAdd) {
					products.remove(i);
					i--;
					isAdd = true;
				}
			}

			if (products.size() > 0) {
				grid_view.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				groupAdapter.addAllProduct(products);
			} else {
				grid_view.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
			}

		}
	}

	public void getCateProduct() {
		if (expert != null) {
			String url = "https://api.shop.example/v1/b/expert-product/get-expert-product";
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());

			// category is sent only for the codes "1" to "6"; for any other value, including null,
			// it is left out of the request.
			if ("3".equals(cate) || "1".equals(cate) || "4".equals(cate) || "2".equals(cate) || "1".equals(cate)
					|| "6".equals(cate) || "5".equals(cate)) {
				params.put("category", String.valueOf(cate));
			}

			PublicReq.request(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					ProductResp respData = GsonHelper.parseObject(response, ProductResp.class);
					if (respData != null) {
						if (respData.isSuccess()) {
							if (groupAdapter != null) {
								groupAdapter.clear();
							}

							// An empty server list shows the tip without calling fillData; a
							// non-empty one can still end as the tip if fillData filters every
							// product out.
							if (respData.getProduct().size() == 0) {
								grid_view.setVisibility(View.GONE);
								textView.setVisibility(View.VISIBLE);
							} else {
								grid_view.setVisibility(View.VISIBLE);
								textView.setVisibility(View.GONE);
								fillData(respData.getProduct());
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
				}
			}, params);
		}
	}

}
