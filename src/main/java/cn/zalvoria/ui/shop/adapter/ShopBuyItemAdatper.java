/*
 * Lists products for an order form as single-choice rows: chkPos holds the chosen position, that
 * row's container is drawn selected, and getChkProduct returns its product. Tapping an unselected
 * row moves chkPos, redraws the list and then hands the tapped view, tagged with its position, to
 * the listener given to the constructor. Each row shows the product's name, its price through the
 * shop_product_type_price format, and the first of its images, loaded through the shared image
 * loader and then replaced by a blurred half-size copy.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.FastBlur;
import cn.zalvoria.entity.ProductDetail;
import cn.zalvoria.net.volley.toolbox.ListImageListener;

import java.util.List;

/**
 * 下单
 */
public class ShopBuyItemAdatper extends BaseAdapter {
	private List<ProductDetail> mDetails;
	private Context mContext;
	private int chkPos = 0;
	private View.OnClickListener clickListener;

	public ShopBuyItemAdatper(Context context, List<ProductDetail> detaisl, View.OnClickListener clickListener) {
		mContext = context;
		mDetails = detaisl;
		this.clickListener = clickListener;
	}
	
	/**
	 * Throws IndexOutOfBoundsException when the list is empty or shorter than chkPos, which
	 * setDetaisl does not reset.
	 */
	public ProductDetail getChkProduct() {
		return mDetails.get(chkPos);
	}

	public List<ProductDetail> getDetaisl() {
		return mDetails;
	}
	
	

	public void setDetaisl(List<ProductDetail> detaisl) {
		this.mDetails = detaisl;
	}

	@Override
	public int getCount() {
		return mDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return mDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shop_product_buy_item, parent, false);
			holder.item_main = (RelativeLayout) convertView
					.findViewById(R.id.item_main);
			holder.product_img = (ImageView) convertView
					.findViewById(R.id.product_img);
			holder.tv_product_name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ProductDetail detail = mDetails.get(position);
		// With a null or empty image list no request is made and the image view keeps its current
		// content.
		if (detail.getImages() != null && !detail.getImages().isEmpty()) {
			String imgUrl = detail.getImages().get(0);
			holder.product_img.setTag(imgUrl);

			ListImageListener imageListener = new ListImageListener(
					holder.product_img, R.drawable.test, R.drawable.test,
					imgUrl, new ListImageListener.OnSetImageBitmap() {

						@Override
						public void onSetImageBitmap(ImageView view,
								Bitmap bitmap) {
							blur(bitmap, holder.product_img);
						}
					});

			GlobalContext.getInstance().getImageLoader()
					.get(imgUrl, imageListener);
		}
		holder.tv_product_name.setText(detail.getName());
		String fPrice = mContext.getString(R.string.shop_product_type_price);
		holder.tv_price.setText(String.format(fPrice, detail.getPrice()
				.toString()));
		
		if (position == chkPos) {
			holder.item_main.setSelected(true);
		} else {
			holder.item_main.setSelected(false);
		}
		
		holder.item_main.setTag(position);
		
		holder.item_main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean selected = v.isSelected();
				// Tapping the row that is already chosen does nothing, so the outer listener fires
				// only when the choice changes.
				if (selected) {
					return;
				}
				
				chkPos = (Integer) v.getTag();
				notifyDataSetChanged();
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});

		return convertView;
	}
	
	private void blur(Bitmap bkg, ImageView view) {
		float scaleFactor = 2f;
		float radius = 2f;

		// An unmeasured view would give a zero-size overlay, which createBitmap rejects, so
		// nothing is drawn until layout has run.
		if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0)
			return;

		// The overlay is half the view's size: a 200x100 view gives a 100x50 bitmap.
		Bitmap overlay = Bitmap.createBitmap(
				(int) (view.getMeasuredWidth() / scaleFactor),
				(int) (view.getMeasuredHeight() / scaleFactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Shifting by -left/2 and -top/2 and then scaling by 1/2 maps the view's (left, top)
		// corner onto (0, 0) of the overlay.
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
				/ scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		// The whole bitmap is fitted to the view's bounds, which the offset above maps onto the overlay.
		canvas.drawBitmap(bkg, null, new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()), paint);

		// Blurs the already shrunk bitmap with radius 2, and the result is then set on the view.
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		view.setImageBitmap(overlay);

	}

	class ViewHolder {
		private ImageView product_img;
		private TextView tv_product_name;
		private TextView tv_price;
		private RelativeLayout item_main;
	}
}
