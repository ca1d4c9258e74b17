/*
 * Shows the hot products as a grid inside the home list's last row. The grid adapter is created
 * once, over an empty list, when the layout is built. setData then hands the adapter the given
 * list and refreshes it, or hides the grid when that list is null or empty.
 */
package cn.zalvoria.ui.home.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.zalvoria.R;
import cn.zalvoria.entity.ProductResp;

import java.util.ArrayList;
import java.util.List;

public class HotCommodityLayout extends LinearLayout {

	private GridView mHotGrid;
	private CommodityAdapter commodityAdapter;
	private Context mContext;
	private List<ProductResp.Product> mProducts;

	public HotCommodityLayout(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		mProducts = new ArrayList<ProductResp.Product>();
		View view = LayoutInflater.from(mContext).inflate(R.layout.hot_commodity, this, true);
		mHotGrid = (GridView) view.findViewById(R.id.hot_grid);
		commodityAdapter = new CommodityAdapter(mContext, mProducts);
		mHotGrid.setAdapter(commodityAdapter);
	}

	public void setData(List<ProductResp.Product> mProducts) {
		// On null or empty input the adapter keeps its previous list; the grid is only set GONE,
		// not cleared.
		if (mProducts == null || mProducts.isEmpty()) {
			mHotGrid.setVisibility(GONE);
		} else {
			mHotGrid.setVisibility(VISIBLE);
			this.mProducts =  mProducts;
			commodityAdapter.setProducts(this.mProducts);
			commodityAdapter.notifyDataSetChanged();
		}
	}
}
