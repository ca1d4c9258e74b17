/*
 * Shows purchase records, starting from an empty list that grows only through add and addAll, each
 * of which redraws the list at once. Each row shows an image loaded from the record's URL, its
 * time and main name, the head count inside a fixed label, and a total price computed from the
 * record's string fields.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.entity.ShopBuyDetail;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class ShopBuyAdapter extends BaseAdapter {
	private Context context;
	private List<ShopBuyDetail> buyDetails;
	
	public ShopBuyAdapter(Context context) {
		this.context = context;
		buyDetails = new ArrayList<ShopBuyDetail>();
	}
	
	@Override
	public int getCount() {
		return buyDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return buyDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addAll(List<ShopBuyDetail> buyDetails) {
		
		// Copies the elements into the adapter's own list, so later changes to the argument do not
		// reach it; a null argument makes addAll throw NullPointerException.
		this.buyDetails.addAll(buyDetails);
		notifyDataSetChanged();
	}
	
	public void add(ShopBuyDetail buyDetail) {
		this.buyDetails.add(buyDetail);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ShopBuyDetail shopBuyDetail = buyDetails.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_buy_detail_adapter, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.ad_img);
			viewHolder.child_name = (TextView) convertView.findViewById(R.id.ad_child_name);
			viewHolder.main_name = (TextView) convertView.findViewById(R.id.ad_main_name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.ad_price);
			viewHolder.time = (TextView) convertView.findViewById(R.id.ad_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.img.setErrorImageResId(R.drawable.shoppingloading);
		viewHolder.img.setImageUrl(shopBuyDetail.getImgUrl(), GlobalContext.getInstance().getImageLoader());
		viewHolder.time.setText(shopBuyDetail.getTime());
		viewHolder.child_name.setText("服务人数" + shopBuyDetail.getNum() + "人");
		// Total is head count times unit price, both parsed from strings: num "3" and price "50"
		// give 150. A null or non-numeric value makes parseInt throw NumberFormatException, and
		// large values can overflow the int product.
		int price = Integer.parseInt(shopBuyDetail.getNum()) * Integer.parseInt(shopBuyDetail.getPrice());
		viewHolder.price.setText(price+"元");
		viewHolder.main_name.setText(shopBuyDetail.getMain_name());
		
		return convertView;
	}
	
	class ViewHolder {
		TextView main_name;
		TextView child_name;
		TextView time;
		TextView price;
		NetworkImageView img;
	}

}
