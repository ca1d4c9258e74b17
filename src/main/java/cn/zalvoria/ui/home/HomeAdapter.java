/*
 * Drives the home screen list, which always has exactly five rows: a slide banner at position 0,
 * recent orders at 1, newly added orders at 2, the hot-products title at 3 and the hot-products
 * grid at 4. Callers store data through the setters and then refresh the list themselves; only
 * clear() refreshes it on its own. Each row position is also its own view type, so a recycled view
 * is always of the class that row needs. The constructor builds a Volley ImageLoader over a static
 * LRU cache. The cache resizes each bitmap before storing it, and the loader is handed to the
 * banner row.
 */
package cn.zalvoria.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.app.util.BitmapUtils;
import cn.zalvoria.app.util.DensityUtils;
import cn.zalvoria.app.util.ScreenUtils;
import cn.zalvoria.app.widget.layout.HomeAutoScrollLayout;
import cn.zalvoria.app.widget.layout.SlideItem;
import cn.zalvoria.entity.Order;
import cn.zalvoria.entity.ProductResp;
import com.android.volley.toolbox.ImageLoader;
import cn.zalvoria.ui.home.layout.HotCommodityLayout;
import cn.zalvoria.ui.home.layout.HotCommodityTitleLayout;
import cn.zalvoria.ui.home.layout.OrderLayout;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

	/**
	 * Each constant serves both as a row position and as that row's view type, because
	 * getItemViewType maps positions 0 to 3 onto themselves.
	 */
	private static final int TYPE_SLIDE = 0;
	private static final int TYPE_LATELY_ORDER = 1;
	private static final int TYPE_NEWLY_ADDED_ORDER = 2;
	private static final int TYPE_HOT_BIZ_TITLE = 3;
	private static final int TYPE_HOT_BIZ = 4;

	private Context mContext;

	private SlideItem[] mSlides;
	private List<Order> latelyOrders;
	private List<Order> newlyOrders;
	private List<ProductResp.Product> products;
	
	private OnTitleClickListener listener;

	public HomeAdapter(Context context, OnTitleClickListener listener) {
		super();
		this.mContext = context;
		this.listener = listener;
		
		// imageCache and imageLoader are static, so each new adapter reassigns them for every user
		// of this class. mCache is static too, and keeps its entries across adapters.
		imageCache = new ImageLoader.ImageCache() {
			
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				// Bitmaps go through makeRectWH with the screen width and a 160 dp height before
				// caching, so getBitmap returns that processed copy, not the downloaded original.
				Bitmap pic = BitmapUtils.makeRectWH(bitmap, ScreenUtils.getScreenWidth(mContext), DensityUtils.dp2px(mContext, 160));
				mCache.put(url, pic);
			}
			
			@Override
			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}
		};
		imageLoader = new ImageLoader(GlobalContext.getInstance().getRequestQueue(), imageCache);
	}

	public void setSlide(SlideItem[] mSlides) {
		this.mSlides = mSlides;
	}

	public List<Order> getLatelyOrders() {
		return latelyOrders;
	}

	public void setLatelyOrders(List<Order> latelyOrders) {
		this.latelyOrders = latelyOrders;
	}

	public List<Order> getNewlyOrders() {
		return newlyOrders;
	}

	public void setNewlyOrders(List<Order> newlyOrders) {
		this.newlyOrders = newlyOrders;
	}

	@Override
	public int getCount() {
		// The row count stays 5 even when lists are null or empty. Empty sections are hidden
		// inside their row views instead.
		return 5;
	}

	public List<ProductResp.Product> getProducts() {
		return products;
	}

	public void setProducts(List<ProductResp.Product> products) {
		this.products = products;
	}
	
	/**
	 * Empties the products list in place, so the list the caller passed to setProducts is emptied
	 * too. The refresh then hides the title row, and the grid is hidden as well.
	 */
	public void clear(){
		this.products.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {

		// Position 3 yields null because the title row has no data. Position 4, and any higher
		// position, yields products.
		return position == TYPE_SLIDE ? mSlides : TYPE_LATELY_ORDER == position ? latelyOrders : TYPE_NEWLY_ADDED_ORDER == position ? newlyOrders : TYPE_HOT_BIZ_TITLE == position ? null : products;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 to 4), or view
		// recycling breaks.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Any position above 3 falls through to the product grid type.
		int type = TYPE_HOT_BIZ;
		switch (position) {
		case TYPE_SLIDE:
			type = TYPE_SLIDE;
			break;
		case TYPE_LATELY_ORDER:
			type = TYPE_LATELY_ORDER;
			break;
		case TYPE_NEWLY_ADDED_ORDER:
			type = TYPE_NEWLY_ADDED_ORDER;
			break;
		case TYPE_HOT_BIZ_TITLE:
			type = TYPE_HOT_BIZ_TITLE;
			break;
		default:
			type = TYPE_HOT_BIZ;
			break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// item is used only by the slide branch; the other branches read the fields directly.
		Object item = getItem(position);
		switch (getItemViewType(position)) {
		case TYPE_SLIDE:
			if (convertView == null) {
				convertView = new HomeAutoScrollLayout(mContext);
			}
			((HomeAutoScrollLayout) convertView).setData((SlideItem[]) item,imageLoader);
			break;
		case TYPE_LATELY_ORDER:
			if (convertView == null) {
				// false builds the recent-orders section; true, in the next branch, builds the
				// newly-added one. The flag picks the title text and the code passed to the
				// listener.
				convertView = new OrderLayout(mContext, false, listener);
			}
			((OrderLayout) convertView).setData(latelyOrders);

			break;
		case TYPE_NEWLY_ADDED_ORDER:
			if (convertView == null) {
				convertView = new OrderLayout(mContext, true, listener);
			}
			((OrderLayout) convertView).setData(newlyOrders);
			break;
		case TYPE_HOT_BIZ_TITLE:
			if (convertView == null) {
				convertView = new HotCommodityTitleLayout(mContext);
			}

			// Hides the title under the same condition that makes HotCommodityLayout hide its
			// grid, so header and grid disappear together.
			if (products == null || products.isEmpty()) {
				((HotCommodityTitleLayout) convertView).hideTitle();
			} else {
				((HotCommodityTitleLayout) convertView).showTitle();
			}
			break;
		default:
			if (convertView == null) {
				convertView = new HotCommodityLayout(mContext);
			}
			((HotCommodityLayout) convertView).setData(products);
			break;
		}
		return convertView;
	}

	
	public static ImageLoader.ImageCache imageCache;
	public static ImageLoader imageLoader;
	/**
	 * Entries are sized by their bitmaps' bytes, so this holds at most two megabytes of images.
	 */
	public static LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(2 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	
	/**
	 * Called by OrderLayout's "all" button with "1" for recent orders or "2" for newly added
	 * orders.
	 */
	public interface OnTitleClickListener {
		public void onTitleClick(String sType);
	}
}
