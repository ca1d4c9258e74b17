/*
 * Binds shop products to grid cells grouped under sticky section headers keyed by scenic_id. Each
 * cell shows an image, name and price. Status "20" or a zero price blocks buying; otherwise the
 * button hands the product to the cart listener set by setCartListenter. Tapping the image opens a
 * package detail screen or a single-product detail screen, chosen by isIs_package. addProducts
 * orders each incoming batch by scenic_id before appending it, so rows that share a header id sit
 * together.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.SelectableRoundedImageView;
import cn.zalvoria.app.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.net.volley.toolbox.ListImageListener;
import cn.zalvoria.ui.ShopFragment;
import cn.zalvoria.ui.shop.ProductDetailActivity;
import cn.zalvoria.ui.shop.ShopGroupDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopCommodityAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{

	/**
	 * setProducts swaps this list for the caller's own list without copying it, so later changes
	 * the caller makes to that list show up after the next refresh.
	 */
	private List<ProductResp.Product> products = new ArrayList<ProductResp.Product>();
	private ShopFragment.OnAddCartListenter cartListenter;
	final SimpleDateFormat formatter_num = new SimpleDateFormat("yyyy-MM-dd");
	
	public ShopCommodityAdapter(Context context, List<ProductResp.Product> products){
		this.mContext = context;
		this.products.addAll(products);
	}
	
	/**
	 * Keeps the given reference without copying it and does not call notifyDataSetChanged, so the
	 * caller must trigger the redraw.
	 */
	public void setProducts(List<ProductResp.Product> products) {
		this.products = products;
	}
	
	/**
	 * Checks for null because setProducts can store a null list.
	 */
	public void clearProducts(){
		if(products != null){
			products.clear();
			notifyDataSetChanged();
		}
	}
	
	public List<ProductResp.Product> getProducts() {
		return products;
	}
	
	/**
	 * Sorts the incoming batch in place by ascending scenic_id, which reorders the caller's list,
	 * then appends it after the rows already held and refreshes. Only the batch is ordered; rows
	 * already held are not touched. A null batch still triggers a refresh.
	 */
	public void addProducts(List<ProductResp.Product> products){
		if(products != null){
			for (int i = 0; i < products.size(); i++) {
				for (int j = i; j < products.size(); j++) {
					// Any later row with a smaller scenic_id is moved to index i, and the rows
					// between shift right. For ids [3,1,2], i=0 gives [1,3,2] and i=1 gives
					// [1,2,3]. Equal ids are never moved because the test is strict.
					if (products.get(i).getScenic_id() > products.get(j).getScenic_id()) {
						ProductResp.Product pt = products.get(j);
						products.remove(j);
						products.add(i, pt);
					}
				}
			}
			this.products.addAll(products);
		}
			
		notifyDataSetChanged();
	}
	
	public void setCartListenter(ShopFragment.OnAddCartListenter cartListenter) {
		this.cartListenter = cartListenter;
	}
	
	private Context mContext;

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the holder stored in the view's tag, then rebinds every field for the product at
	 * position, because a recycled cell still carries the previous product's text, overlay and
	 * listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.shop_commodity_item, parent,false);
			holder.lay_content = (LinearLayout)convertView.findViewById(R.id.lay_content);
			holder.ig_com = (SelectableRoundedImageView) convertView.findViewById(R.id.ig_com);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.btn_join = (Button) convertView.findViewById(R.id.btn_join);
			
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.img_hint = (ImageView) convertView.findViewById(R.id.img_hint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Fixed pixel padding, 5 left and right and 15 top and bottom, is applied again on every
		// bind.
		int padding = 15;
		int rOrL = 5;
		holder.lay_content.setPadding(rOrL, padding, rOrL, padding);
		
		holder.ig_com.setCornerRadiiDP(2, 2, 2, 2);
		final ProductResp.Product product = products.get(position);
		final String imgTag = product.getUrl();
		// A null price is written back into the product as 0, so the product counts as not buyable
		// here and in the click handler, and its label reads "¥0".
		if(product.getPrice()==null){
			product.setPrice(0);
		}
		// Status "20" sets the "已下架" label and stretches the xiajia overlay to fill its parent. A
		// zero price with any other status only hides the overlay.
		if("20".equals(product.getStatus()) || (product.getPrice()!=null&&product.getPrice().intValue()==0)) {
			if("20".equals(product.getStatus())) {
				holder.btn_join.setText("已下架");
				holder.btn_join.setTextColor(Color.rgb(223, 225, 225));
				holder.img_hint.setVisibility(View.VISIBLE);
				holder.img_hint.setImageResource(R.drawable.xiajia);
				RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				holder.img_hint.setLayoutParams(layParams);
			} else {
				holder.img_hint.setVisibility(View.GONE);
			}
		} else if (product.getPrice()!=null&&product.getPrice().intValue()!=0) {
			holder.img_hint.setVisibility(View.GONE);
			holder.btn_join.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.btn_join.setText("立即购买");
			holder.btn_join.setTextColor(Color.rgb(249, 100, 104));
		}
		// The URL is stored as the image view's tag and passed to ListImageListener, with the
		// loading drawable given for both drawable arguments. A blank URL shows the loading
		// drawable directly.
		if (StringUtil.isNotBlank(imgTag)) {
			holder.ig_com.setTag(imgTag);
			ListImageListener listener = new ListImageListener(holder.ig_com,
					R.drawable.loading, R.drawable.loading, imgTag);
			GlobalContext.getInstance().getImageLoader().get(imgTag, listener);
		}else{
			holder.ig_com.setImageResource(R.drawable.loading);
		}
		holder.ig_com.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Package products open the group detail screen with their id and image URL; all
				// others open the single-product detail screen.
				if(product.isIs_package()) {
					mContext.startActivity(ShopGroupDetailActivity.newIntent(product.getPro_id(), product.getUrl()));
				} else {
					mContext.startActivity(ProductDetailActivity.newIntent(product.getPro_id(), false));
				}
			}
		});
		
		
		holder.tv_name.setText(product.getName());
		// %d formats the price as a whole number, so a price of 12 shows "¥12".
		holder.tv_price.setText(String.format("¥%d", product.getPrice()));
		// The buy listener is attached only if a cart listener was set before this bind. On tap it
		// reads status and price from the product again and shows an error toast only for status
		// "20".
		if(cartListenter != null)
			holder.btn_join.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if("20".equals(product.getStatus()) || (product.getPrice() !=null && product.getPrice().intValue() == 0)) {
						if("20".equals(product.getStatus())) ToastUtil.showError("该产品已下架");
					} else {
						cartListenter.onAdd(v, product);
					}
				}
			});
		return convertView;
	}
	
	/**
	 * An index past the end is clamped to the last row; with 5 products, position 7 reads row 4's
	 * scenic_id. Rows with the same scenic_id therefore fall under one header.
	 */
	@Override
	public long getHeaderId(int position) {
		int i = 0;
		if(position >= products.size() && position > 0) i = products.size() - 1;
		else i = position;
		return products.get(i).getScenic_id();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		// Inflates a new header on every call instead of reusing convertView, and hides group_lay
		// so that only the scenic name shows.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_head, parent, false);
		TextView grid_head_tv = (TextView) convertView.findViewById(R.id.grid_head_tv);
		grid_head_tv.setText(products.get(position).getScenic_name());
		convertView.findViewById(R.id.group_lay).setVisibility(View.GONE);
		return convertView;
	}
	
	class ViewHolder {
		public LinearLayout lay_content;
		public SelectableRoundedImageView ig_com;
		public TextView tv_name;
		public Button btn_join;
		public TextView tv_price;
		public ImageView img_hint;
	}
}
