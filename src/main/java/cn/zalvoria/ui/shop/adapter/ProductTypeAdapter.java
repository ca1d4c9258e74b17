/*
 * Lists product types as an accordion where every row shows a name and formatted price, but only
 * the row whose position equals currentChek opens its description panel. Tapping a row's header
 * stores that row's position in currentChek and calls notifyDataSetChanged, so every visible row
 * is rebound and the panel moves to the tapped row. Description text and image are hidden when
 * their content or URL is blank.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.entity.ProductType;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * 类型adapter
 *
 */
public class ProductTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProductType> mProductTypes = null;
	/**
	 * Position of the expanded row, starting at 0 so the first row is open. setProductTypes does
	 * not reset it, so after switching to a shorter list it can match no row, and then every panel
	 * is closed.
	 */
	private int currentChek = 0;

	public ProductTypeAdapter(Context context, List<ProductType> productTypes) {
		this.mContext = context;
		mProductTypes = productTypes;
	}
	
	public void setProductTypes(List<ProductType> productTypes) {
		mProductTypes = productTypes;
	}

	@Override
	public int getCount() {
		return mProductTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_product_type_item, parent, false);
			item = new ViewHolder();
			item.lay_head = (RelativeLayout) convertView.findViewById(R.id.lay_head);
			item.type_name = (TextView) convertView.findViewById(R.id.type_name);
			item.type_price = (TextView) convertView.findViewById(R.id.type_price);
			item.lay_desc = (LinearLayout) convertView.findViewById(R.id.lay_desc);
			item.type_desc = (TextView) convertView.findViewById(R.id.type_desc);
			item.type_image = (NetworkImageView) convertView.findViewById(R.id.type_image);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		
		ProductType productType = mProductTypes.get(position);
		
		item.type_name.setText(productType.getName());
		String typePrice = mContext.getString(R.string.shop_product_type_price);
		item.type_price.setText(String.format(typePrice, productType.getPrice()));
		
		if (currentChek == position) {
			item.lay_desc.setVisibility(View.VISIBLE);
		} else {
			item.lay_desc.setVisibility(View.GONE);
		}
		
		if (StringUtil.isNotBlank(productType.getContent())) {
			item.type_desc.setText(productType.getContent());
			item.type_desc.setVisibility(View.VISIBLE);
		}  else {
			item.type_desc.setVisibility(View.GONE);
		}
		
		if (StringUtil.isNotBlank(productType.getUrl())) {
			item.type_image.setVisibility(View.VISIBLE);
			// One placeholder covers both the loading and the failed state of the image.
			item.type_image.setDefaultImageResId(R.drawable.default_drdrawable);
			item.type_image.setErrorImageResId(R.drawable.default_drdrawable);
			item.type_image.setImageUrl(productType.getUrl(),
					GlobalContext.getInstance().getImageLoader());
		} else {
			item.type_image.setVisibility(View.GONE);
		}
		
		// The position travels in the tag because the header view is reused for other rows; the
		// click handler reads the row the view was last bound to rather than a captured value.
		item.lay_head.setTag(position);
		
		item.lay_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int p = (Integer)v.getTag();
				currentChek = p;
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		private TextView type_name;
		private TextView type_price;
		private LinearLayout lay_desc;
		private TextView type_desc;
		private NetworkImageView type_image;
		private RelativeLayout lay_head;
		
	}
}
