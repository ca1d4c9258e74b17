/*
 * Feeds a list view with one row per Master, each showing a round avatar loaded by URL through the
 * shared image loader. An entry whose isMore() is true instead shows a fixed picture and a visible
 * label, and both forward clicks to the listener set through setOnClickListener. addMore expects
 * the list to end with such an entry, replaces it with the new page and redraws.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.widget.CircleImageView;
import cn.zalvoria.entity.Master;
import cn.zalvoria.net.volley.toolbox.ListImageListener;

import java.util.List;

public class MasterAdapter extends BaseAdapter {
	private Context mContext;
	private List<Master> mMasters = null;
	private View.OnClickListener onClickListener;

	public MasterAdapter(Context context, List<Master> masters) {
		this.mContext = context;
		mMasters = masters;
	}
	
	/**
	 * Only swaps the reference; the list view is not redrawn until notifyDataSetChanged is called.
	 */
	public void setMasters(List<Master> masters) {
		mMasters = masters;
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public void addMore(List<Master> masters) {
		// Drops the last entry whatever it is, then appends: [a, b, more] plus [c, more] gives [a,
		// b, c, more]. The list is the caller's own object, so the caller sees this change too; on
		// an empty list remove(-1) throws IndexOutOfBoundsException.
		mMasters.remove(mMasters.size() - 1);
		mMasters.addAll(masters);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMasters.size();
	}

	@Override
	public Object getItem(int position) {
		return mMasters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		if (convertView == null) {
			item = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_product_master_item, parent, false);
			item.master_img = (CircleImageView) convertView.findViewById(R.id.master_img);
			item.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		Master master = mMasters.get(position);
		if (!master.isMore()) {
			item.tv_more.setVisibility(View.GONE);
			String url = master.getUrl();
			item.master_img.setTag(url);
			ListImageListener imageListener = new ListImageListener(
					item.master_img, R.drawable.userimage,
					R.drawable.userimage, url,
					new ListImageListener.OnSetImageBitmap() {
						@Override
						public void onSetImageBitmap(ImageView view,
								Bitmap bitmap) {
						}
					});
			GlobalContext.getInstance().getImageLoader()
					.get(url, imageListener);
			
			// A recycled view may earlier have been the more row, so its listeners are cleared to
			// keep plain avatars from firing the more action.
			item.master_img.setOnClickListener(null);
			item.tv_more.setOnClickListener(null);
		} else {
			item.master_img.setImageResource(R.drawable.more_drdrawable);
			item.tv_more.setVisibility(View.VISIBLE);
			if (onClickListener != null) {
				item.master_img.setOnClickListener(onClickListener);
				item.tv_more.setOnClickListener(onClickListener);
			}
		}
		
		
		return convertView;
	}

	class ViewHolder {
		private CircleImageView master_img;
		private TextView tv_more;
	}
}
