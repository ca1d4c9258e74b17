/*
 * Binds products to a grid with sticky scenic headers, where each cell's action button works in a
 * mode chosen by id and cate. With id "0" and cate 1 to 6, the button toggles recommendation
 * through OnDecOperClickListener and a delete icon appears. cate "-1" shows only cancel-recommend,
 * and any other id switches to joining or leaving a store through a network request. Leaving and
 * deleting go through a confirmation dialog whose confirm callback sends the request and notifies
 * OnDelClickListener. Click handlers record the tapped row in fields that the dialog callback and
 * the request reply read later.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.animation.Rotate3dAnimation;
import cn.zalvoria.app.listener.IDialogProtocol;
import cn.zalvoria.app.util.DialogManager;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.CustomDialog;
import cn.zalvoria.app.widget.SelectableRoundedImageView;
import cn.zalvoria.app.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.JoinStoreResp;
import cn.zalvoria.entity.ProductResp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.net.volley.toolbox.ListImageListener;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.ProductDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCommodityDecAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter,IDialogProtocol {

	private Context mContext;
	private List<ProductResp.Product> products;
	private OnDecOperClickListener decClickListener;
	/**
	 * Ids of recommended products, supplied by the caller and only read here. getView and the
	 * click handler test membership to choose between recommend and cancel-recommend.
	 */
	private List<String> pro_id;
	private OnDelClickListener delClickListener;
	/**
	 * Product ids kept without duplicates by remmProduct and removed by cancelRemmProduct.
	 */
	private List<String> remmPos;
	private String cate = "";
	/**
	 * Mode switch set through setId. "0", the default, selects recommend mode; any other value
	 * selects store mode.
	 */
	private String id = "0";
	private String name;
	protected View view;
	private int posi;
	private FragmentActivity activity;
	/**
	 * Read from the cache once, at construction. joinStore does nothing while it is null.
	 */
	private Expert expert;
	
	/**
	 * Sorts the caller's list in place by ascending scenic_id, using the same moving sort as
	 * addProducts, and keeps that list rather than a copy. setData, clear and
	 * remmOrDelOrJoinProduct therefore change the caller's list too.
	 */
	public ShopCommodityDecAdapter(Context context, List<ProductResp.Product> products, String cate, FragmentActivity activity, List<String> pro_id) {
		this.mContext = context;
		remmPos = new ArrayList<String>();
		expert = WCache.getCacheExpert();
		this.products = products;
		for (int i = 0; i < products.size(); i++) {
			for (int j = i; j < products.size(); j++) {
				if (products.get(i).getScenic_id() > products.get(j).getScenic_id()) {
					ProductResp.Product pt = products.get(j);
					products.remove(j);
					products.add(i, pt);
				}
			}
		}

		this.pro_id = pro_id;
		this.cate = cate;
		this.activity = activity;
	}
	
	private OnGroupClickListener groupClickListener;

	public void setOnGroupClickListener(OnGroupClickListener groupClickListener) {
		this.groupClickListener = groupClickListener;
	}
	
	public void setOnClickListener(OnDecOperClickListener clickListener) {
		this.decClickListener = clickListener;
	}
	
	public void setOnDelClickListener(OnDelClickListener delClickListener) {
		this.delClickListener = delClickListener;
	}

	public void setProducts(List<ProductResp.Product> products) {
		this.products = products;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setCate(String cate) {
		this.cate = cate;
	}
	
	public List<ProductResp.Product> getProducts() {
		return products;
	}
	
	/**
	 * Clears the held list and refills it in place, then refreshes. Unlike addProducts, it does
	 * not sort.
	 */
	public void setData(List<ProductResp.Product> products){
		this.products.clear();
		this.products.addAll(products);
		notifyDataSetChanged();
	}
	
	/**
	 * Reorders the incoming batch in place by scenic_id, so [4,2,4] becomes [2,4,4], then appends
	 * it after the current rows. A null batch still refreshes.
	 */
	public void addProducts(List<ProductResp.Product> products){
		if(products != null) {
			for (int i = 0; i < products.size(); i++) {
				for (int j = i; j < products.size(); j++) {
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
	
	/**
	 * Does not notify the view, so the caller must call notifyDataSetChanged.
	 */
	public void clear(){
		products.clear();
	}
	
	public int getProCount(){
		return products.size();
	}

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
	 * Adds the id only if it is absent, so repeated calls keep a single entry.
	 */
	public void remmProduct(ProductResp.Product product) {
		if(!remmPos.contains(product.getPro_id()))
			remmPos.add(product.getPro_id());
		notifyDataSetChanged();
	}
	
	public void cancelRemmProduct(ProductResp.Product product) {
		remmPos.remove(product.getPro_id());
		notifyDataSetChanged();
	}
	
	/**
	 * List.remove(Object) drops the first element equal to product.
	 */
	public void remmOrDelOrJoinProduct(ProductResp.Product product) {
		products.remove(product);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.shop_commodity_dec_item,parent, false);
			holder.lay_content = (LinearLayout)convertView.findViewById(R.id.lay_content);
			holder.ig_com = (SelectableRoundedImageView) convertView.findViewById(R.id.ig_com);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ig_del = (ImageButton) convertView.findViewById(R.id.ig_del);
			holder.btn_oper = (TextView) convertView.findViewById(R.id.btn_oper);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.img_hint = (ImageView) convertView.findViewById(R.id.img_hint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position%2 == 0){
			holder.ig_com.setCornerRadiiDP(2, 2, 2, 2);
		}else{
			holder.ig_com.setCornerRadiiDP(2, 2, 2, 2);
		}
		
		
		final ProductResp.Product product = products.get(position);
		// Status "20" shows the hint overlay. Every other status hides it, which also clears an
		// overlay left on a recycled cell.
		if("20".equals(product.getStatus())) {
			holder.img_hint.setVisibility(View.VISIBLE);
		} else {
			holder.img_hint.setVisibility(View.GONE);
		}
		String imgTag = product.getUrl();
		if (StringUtil.isNotBlank(imgTag)) {
			holder.ig_com.setTag(imgTag);
			ListImageListener listener = new ListImageListener(holder.ig_com,
					R.drawable.loading, R.drawable.loading, imgTag);
			GlobalContext.getInstance().getImageLoader().get(product.getUrl(), listener);
		}else{
			holder.ig_com.setImageResource(R.drawable.loading);
		}
		
		// A nonzero expert_id replaces whatever text the mode chose with "无法推荐", and taps then
		// only show an error toast.
		final int expert_id = product.getExpert_id();
		// Recommend mode needs id "0" and cate from "1" to "6". The text depends on whether pro_id
		// already holds this product.
		if("0".equals(id) && ("3".equals(cate) || "1".equals(cate) || "4".equals(cate) || "2".equals(cate)
				|| "5".equals(cate) || "6".equals(cate))) {
			holder.ig_del.setVisibility(View.VISIBLE);
			if(pro_id.contains(product.getPro_id())) {
				holder.btn_oper.setText(R.string.shop_cancel_remm);
				holder.btn_oper.setTextColor(Color.rgb(175, 223, 229));
			} else  {
				holder.btn_oper.setText(R.string.shop_remm);
				holder.btn_oper.setTextColor(mContext.getResources().getColor(R.color.title_bg));
			}
		} else if("-1".equals(cate)) {
			holder.ig_del.setVisibility(View.INVISIBLE);
			holder.btn_oper.setText(R.string.shop_cancel_remm);
			holder.btn_oper.setTextColor(Color.rgb(175, 223, 229));
		} else if(!"0".equals(id)) {
			holder.ig_del.setVisibility(View.INVISIBLE);
			// In store mode, isJoinStore() false shows "取消加入" and a tap asks for confirmation;
			// true shows "加入店铺" and a tap sends action 10 straight away.
			if(!product.isJoinStore()) {
				holder.btn_oper.setText("取消加入");
				holder.btn_oper.setTextColor(Color.rgb(175, 223, 229));
			} else {
				holder.btn_oper.setText("加入店铺");
				holder.btn_oper.setTextColor(mContext.getResources().getColor(R.color.title_bg));
			}
		}
		if(expert_id != 0) {
			holder.btn_oper.setText("无法推荐");
			holder.btn_oper.setTextColor(Color.rgb(175, 223, 229));
		}
		final int pos = position;
		// The button and delete listeners are attached only when a dec listener was set before
		// this bind.
		if(decClickListener != null) {
			holder.btn_oper.setTag(product);
			holder.btn_oper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// posi and clickedButton are shared fields, so they refer to the most recently
					// clicked row. Dialogs act on that row; joinStore keeps its own row for the
					// reply.
					posi = pos;
					clickedButton = (TextView) v;
					if(expert_id != 0) {
						ToastUtil.showError("达人产品暂不能推荐");
					} else if("0".equals(id)){
						applyRotation(v,0,360);
						// Reads the product from the tag set at bind time. It reports "-1" when
						// the product is already recommended and cate otherwise, then tints the
						// button.
						final ProductResp.Product pro = (ProductResp.Product) v.getTag();
						if(pro_id.contains(pro.getPro_id())) {
							decClickListener.onClick(v, "-1");
							((TextView)v).setTextColor(Color.rgb(175, 223, 229));
						} else {
							decClickListener.onClick(v, cate);
							((TextView)v).setTextColor(mContext.getResources().getColor(R.color.title_bg));
						}
					} else {
						if(!product.isJoinStore()) {
							// Opens the confirmation dialog with id 20, which onNegativeBtnClick
							// later passes to joinStore as the action.
							dialog(20);
						} else {
							joinStore(10, pos);
						}
					}
				}
			});
			// The delete icon is wired only when the mode made it visible, which happens only in
			// recommend mode.
			if(holder.ig_del.getVisibility() == View.VISIBLE) {
				holder.ig_del.setTag(product);
				holder.ig_del.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						posi = pos;
						// The reply handler in joinStore reads view when id is "0".
						view = v;
						dialog(20);
					}
				});
			}
		}
		holder.tv_name.setText(product.getName());
		// Plain concatenation: a price of 12 shows "12" with no currency sign.
		holder.tv_price.setText(""+product.getPrice());
		holder.ig_com.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(ProductDetailActivity.newIntent(product.getPro_id(), false));
			}
		});
		return convertView;
	}
	
	/**
	 * Spins the view one full turn about its own center for 800 ms and keeps the final frame.
	 */
	private void applyRotation(View v, float start, float end) {
		// 计算中心点
		final float centerX = v.getWidth() / 2;
		// The division happens on ints before widening to float, so a view 101 px high gets a
		// center of 50, not 50.5.
		final float centerY = v.getHeight() / 2;
		 
		// 构建3D旋转动画对象
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start,end,centerX,centerY,0.0f,true);
		// 设置动画的持续时间
		rotation.setDuration(800);
		// 设置动画结束后保留结束状态
		rotation.setFillAfter(true);
		// 设置动画的变化速率
		rotation.setInterpolator(new AccelerateInterpolator());
		// 开始动画
		v.startAnimation(rotation);
	}
	
	/**
	 * Posts expert_id, access_token, action, pro_id and category. The reply treats action 10 as
	 * joining and any other action, such as 20 from the dialog, as leaving. pos must still be a
	 * valid index into products when this is called.
	 */
	private void joinStore(final int action, final int pos) {
		if(expert != null) {
			// The reply acts on this request's product and button, whichever row was tapped since.
			final ProductResp.Product pro = products.get(pos);
			final TextView btn = clickedButton;
			String requestUrl = "https://api.petshop.example/v1/b/expert-product/join-store";
			final Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("action", action+"");
			params.put("pro_id", products.get(pos).getPro_id());
			params.put("category", cate);
			PublicReq.request(requestUrl, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					JoinStoreResp resp = GsonHelper.parseObject(response, JoinStoreResp.class);
					ToastUtil.showMes(resp.getMsg());
					// In the "0" mode the requested product is removed from the list. This uses the
					// shared view field, which is set only by a delete click, so it is null if
					// delete was never clicked.
					if("0".equals(id)) {
						view.setTag(pro);
						products.remove(pro);
						notifyDataSetChanged();
					} else if(action == 10) {
						btn.setText("取消加入");
						applyRotation(btn,0,360);
						btn.setTextColor(Color.rgb(209, 218, 221));
						pro.setJoinStore(false);
					} else {
						btn.setText("加入店铺");
						applyRotation(btn,0,360);
						btn.setTextColor(mContext.getResources().getColor(R.color.txt_selected_color));
						pro.setJoinStore(true);
					}
				}
			}, new Response.ErrorListener() {
	
				// Failures are silent: no toast appears and the button keeps its state.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}, params);
		}
	}
	
	/**
	 * Headers group rows by scenic_id, and position must be below products.size().
	 */
	@Override
	public long getHeaderId(int position) {
		return products.get(position).getScenic_id();
		
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Inflates a new header on every call. In mode "0" the title is the row's scenic name;
		// otherwise it is the name given by setName. The group button carries the row's product
		// and reports its scenic id and name to groupClickListener, which must be set before the
		// button is tapped.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_head, parent, false);
		TextView tv = (TextView) convertView.findViewById(R.id.grid_head_tv);
		Button grpb = (Button) convertView.findViewById(R.id.group);
		RelativeLayout grpLay = (RelativeLayout) convertView.findViewById(R.id.group_lay);
		grpLay.setVisibility(View.GONE);
		if(("0".equals(id) && position < products.size()))
			tv.setText(products.get(position).getScenic_name());
		else 
			tv.setText(name);
		grpb.setTag(products.get(position));
		grpb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductResp.Product pro = (ProductResp.Product) v.getTag();
				groupClickListener.onClick(v, pro.getScenic_id(), pro.getScenic_name());
			}
		});
		return convertView;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	protected Object fpos;
	/**
	 * The parameter id hides the mode field; here it is only the dialog id.
	 */
	private void dialog(int id) {
		// "取消" goes in as the positive label and "确定" as the negative one, so confirming fires
		// onNegativeBtnClick.
		CustomDialog.Builder builder = createDialogBuilder(activity, "提示", "是否取消加入店铺？", "取消", "确定");
		CustomDialog dialog = builder.create(id);
		dialog.show();
	}

	@Override
	public CustomDialog.Builder createDialogBuilder(Context context,
			String title, String message, String positiveBtnName,
			String negativeBtnName) {
		// Passes this adapter as the callback, so button presses come back to onPositiveBtnClick
		// and onNegativeBtnClick.
		return DialogManager.createMessageDialogBuilder(context, title, message, positiveBtnName, negativeBtnName, this);
	}

	/**
	 * Pressing "取消" does nothing, and the row keeps its state.
	 */
	@Override
	public void onPositiveBtnClick(int id, DialogInterface dialog, int witch) {
	}

	/**
	 * On confirm, sends the request for row posi with the dialog id as the action and gives
	 * delClickListener, which must be set, the product id and row. It then marks the product
	 * isJoinStore true at once, before the reply arrives.
	 */
	@Override
	public void onNegativeBtnClick(int ids, DialogInterface dialog, int witch) {
		joinStore(ids, posi);
		delClickListener.onClick(products.get(posi).getPro_id(), posi);
		products.get(posi).setJoinStore(true);
	}
	
	public interface OnDecOperClickListener {
		
		/**
		 * categoty is "-1" for a product already in pro_id, and the current cate otherwise.
		 */
		void onClick(View v, String categoty);
	}

	public interface OnDelClickListener {
		
		void onClick(String pro_id, int position);
	}
	
	class ViewHolder {
		public LinearLayout lay_content;
		public SelectableRoundedImageView ig_com;
		public TextView tv_name;
		public ImageButton ig_del;
		public TextView btn_oper;
		public TextView tv_price;
		public ImageView img_hint;
	}
	
	private TextView clickedButton;
	
	public interface OnGroupClickListener {
		
		void onClick(View v, int scenic_id, String scenic_name);
	}
}
