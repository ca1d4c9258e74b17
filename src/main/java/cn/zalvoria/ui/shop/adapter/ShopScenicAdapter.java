/*
 * Lists an expert's products in a ListView with image, name and price, plus a button that adds the
 * product to or removes it from the expert's store. getView binds each recycled row, opens the
 * product detail screen on an image tap, and on a button tap either sends a join request at once
 * or first asks for confirmation in a dialog. joinStore posts the action with the cached expert's
 * id and token and, on reply, relabels and spins the button and flips the product's joinStore
 * flag. The fields btn_del, posi and fHolder carry the tapped button, the tapped position and the
 * most recently bound row between the click, the dialog callback and the network reply.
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
import android.widget.ImageView;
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
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.JoinStoreResp;
import cn.zalvoria.entity.ProductResp.Product;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.net.volley.toolbox.ListImageListener;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.ProductDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopScenicAdapter extends BaseAdapter implements IDialogProtocol{
    private Context context;
    private List<Product> products;
    /**
     * Sent as the category parameter of every store request; setCate replaces it and redraws.
     */
    private String cate;
    private FragmentActivity activity;
	private Button btn_del;
	/**
	 * Read once from the cache at construction; while null, joinStore sends nothing.
	 */
	private Expert expert;
	/**
	 * Written by each button tap and read by the dialog callback to know which product to act on.
	 */
	protected int posi;
	/**
	 * Holder of the row most recently passed through getView, which is not necessarily the row
	 * that was tapped.
	 */
	private ViewHolder fHolder;

    public ShopScenicAdapter(Context context, List<Product> products,String cate,FragmentActivity activity) {
        super();
        this.context = context;
        this.products = products;
        this.cate=cate;
        this.activity=activity;
        this.expert=WCache.getCacheExpert();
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
    public void addProduct(Product product){
    	products.add(product);
    	notifyDataSetChanged();
    }
    public void addAllProduct(List<Product> products){
    	// Appends to the held list, and clear empties that same list, so the list passed to the
    	// constructor is changed in place.
    	this.products.addAll(products);
    	notifyDataSetChanged();
    }
    public void clear(){
    	products.clear();
    	notifyDataSetChanged();
    }
    public void setCate(String cate){
    	this.cate=cate;
    	notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.shop_scenic_adapter, parent,false);
	        holder.ig_com = (SelectableRoundedImageView) convertView.findViewById(R.id.ig_com);
	        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
	        holder.btn_oper = (Button) convertView.findViewById(R.id.btn_oper);
	        holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
	        holder.floor = (TextView) convertView.findViewById(R.id.floor);
	        holder.img_hint = (ImageView) convertView.findViewById(R.id.img_hint);
	        holder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final Product product=products.get(position);
		fHolder=holder;
		// Listeners are set again on every bind because a recycled view may now show a different
		// product; each captures the product at this position.
		holder.ig_com.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				context.startActivity(ProductDetailActivity.newIntent(product.getPro_id(), false));
			}
		});
		
		// Comparing from the literal side means a null status simply hides the hint.
		if ("20".equals(product.getStatus())) {
			holder.img_hint.setVisibility(View.VISIBLE);
		} else {
			holder.img_hint.setVisibility(View.GONE);
		}
		
		// The divider is hidden only on the last row; both branches are needed because a recycled
		// view keeps the visibility from its earlier position.
		if (position==products.size()-1) {
			holder.view_line.setVisibility(View.GONE);
		}else {
			holder.view_line.setVisibility(View.VISIBLE);
		}
		
        holder.tv_name.setText(product.getName());
        // %d accepts only integral values, so getPrice must return one or the format call throws
        // IllegalFormatConversionException.
        holder.tv_price.setText(String.format("%d", product.getPrice()));
        
        holder.floor.setVisibility(View.GONE);

        String imgTag = product.getUrl();
        if (StringUtil.isNotBlank(imgTag)) {
            holder.ig_com.setTag(imgTag);
            ListImageListener imageListener = new ListImageListener(holder.ig_com,
                    R.drawable.loading, R.drawable.loading, imgTag);
            GlobalContext.getInstance().getImageLoader().get(product.getUrl(), imageListener);
        } else {
            holder.ig_com.setImageResource(R.drawable.loading);
        }
    	
        // A false flag shows the removal label in pink and routes the tap to the confirmation
        // dialog; a true flag shows the join label and sends action 10 straight away.
        if (!product.isJoinStore()) {
			holder.btn_oper.setText("移出商城");
			holder.btn_oper.setBackgroundColor(Color.rgb(253, 160, 162));
		}else {
			holder.btn_oper.setText("加入商城");
			holder.btn_oper.setBackgroundColor(context.getResources().getColor(R.color.txt_selected_color));
		}
		holder.btn_oper.setTag(product);
		//监听
		holder.btn_oper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
					// The tapped button and position are kept in fields so joinStore and the
					// dialog callback can reach them later.
					btn_del =(Button)arg0;
					posi=position;
    				Product product=(Product)arg0.getTag();
    				if (!product.isJoinStore()) {
    					dialog(20);
    				}else {
    					joinStore(10, position);
    				}
			}
			
		});
        return convertView;
    }
    private void joinStore(final int action,final int pos) {
    	// Without a cached expert the tap has no effect and no message is shown.
    	if (expert!=null) {
    		String url="https://api.shop-backend.example/v1/b/expert-product/join-store";
    		Map<String, String> params =new HashMap<String, String>();
    		params.put("expert_id", expert.getId().toString());
    		params.put("access_token", expert.getAccess_token());
    		params.put("action", action+"");//10-加入；20-取消
    		// The reply updates this request's row and button, even when another row was tapped since.
    		final Button btn_del = this.btn_del;
    		// pro_id is looked up by position at the moment the request is built.
    		params.put("pro_id", products.get(pos).getPro_id());
    		params.put("category", cate);
            PublicReq.request(url,new Response.Listener<String>() {
                public void onResponse(String response) {
                	JoinStoreResp result=GsonHelper.parseObject(response, JoinStoreResp.class);
                	ToastUtil.showMes(result.getMsg());
                	// Action 10 sets the flag false, which on the next bind shows the removal
                	// label and sends the next tap through the dialog; any other action sets it
                	// true. Once the row is rebound after notifyDataSetChanged, getView resets the
                	// label and colour from the flag, replacing the text set here.
                	if (action==10) {
                		btn_del.setText("取消加入");
                		applyRotation(btn_del, 0, 360);
                		btn_del.setBackgroundColor(Color.rgb(209, 218, 221));
                		products.get(pos).setJoinStore(false);
                		notifyDataSetChanged();
					}else {
						btn_del.setText("加入店铺");
						applyRotation(btn_del, 0, 360);
						btn_del.setBackgroundColor(context.getResources().getColor(R.color.txt_selected_color));
						products.get(pos).setJoinStore(true);
						notifyDataSetChanged();
					}
                }
            }, new Response.ErrorListener() {
                // A failed request leaves the row, the button and the flag as they were, with no
                // message.
                public void onErrorResponse( VolleyError error) {
                }
            }, params);
		}
    	
	}
    /**
     * 让按钮绕中心做一次 3D 旋转
     */
    private void applyRotation(View animView, float start, float end) {
        // Find the center of the container
        final float centerX = animView.getWidth() / 2;
        final float centerY = animView.getHeight() / 2;

        // Apply a new Rotation3dAnimation to the view
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 0, true);

        // Runs for 800 ms, speeding up as it goes, and setFillAfter keeps the view in its end
        // state once it finishes.
        rotation.setDuration(800);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());

        animView.startAnimation(rotation);
    }
    
    private class ViewHolder{
        public Button btn_oper;
        public SelectableRoundedImageView ig_com;
        public TextView tv_name;
        public TextView tv_price;
        public TextView floor;
        public ImageView img_hint;
        public View view_line;
    }
    
    /**
     * The id handed to create is the action code that the dialog callback later sends; the only
     * call here passes 20.
     */
    private void dialog(int id) {
    	// The first button label goes to the positiveBtnName parameter and the second to
    	// negativeBtnName; only the negative callback does any work.
    	CustomDialog builder=createDialogBuilder(activity, "提示", "是否取消加入店铺？","取消","确定").create(id);
		
		builder.show();
	}
	
	@Override
	public CustomDialog.Builder createDialogBuilder(Context context, String title,String message, String positiveBtnName,String negativeBtnName) {
		// Passing this adapter as the protocol is what routes the dialog's button clicks back to
		// onPositiveBtnClick and onNegativeBtnClick.
		return DialogManager.createMessageDialogBuilder(context, title, message, positiveBtnName, negativeBtnName,this);
	}
	
	@Override
	public void onPositiveBtnClick(int id, android.content.DialogInterface dialog,int which) {
		
	}
	
	@Override
	public void onNegativeBtnClick(int ids, android.content.DialogInterface dialog,int which) {
		// Uses the dialog id directly as the action code and the last tapped position, then
		// relabels the most recently bound row and sets the flag true right away, before the
		// server replies.
		joinStore(ids, posi);
		fHolder.btn_oper.setText("加入店铺");
		products.get(posi).setJoinStore(true);
		
	}
}
