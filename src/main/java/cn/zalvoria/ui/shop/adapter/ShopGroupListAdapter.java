/*
 * Shows a list of products in a RecyclerView, one card per product with its name, a remote image
 * and a delete button. onCreateViewHolder inflates a row and caches its four views in a
 * ViewHolder. onBindViewHolder fills those views from the product at that position and passes
 * delete taps to the listener given to the constructor. The list is held by reference and changed
 * in place by add and both remove methods, each of which redraws every row with
 * notifyDataSetChanged.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.widget.SelectableRoundedImageView;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.entity.ProductResp.Product;
import cn.zalvoria.net.volley.toolbox.ListImageListener;

import java.util.List;

public class ShopGroupListAdapter extends RecyclerView.Adapter<ShopGroupListAdapter.ViewHolder> {

    public static interface GroupListOnClickListener {
        public void onClick(View view, Product product ,int pos);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null entry skips all binding, so a recycled holder keeps whatever it showed for its
        // previous row.
        final Product product = list.get(position);
        if (product != null) {
            holder.tv_name.setText(product.getName());
            
            // setPadding takes raw pixels, so this spacing does not scale with screen density.
            holder.lay_content.setPadding(5, 15, 5, 15);
            holder.ig_com.setCornerRadiiDP(2, 2, 2, 2);

            final String imgTag = product.getUrl();
            // Only a non-blank URL starts a network load: the URL is stored as the view's tag and
            // also handed to the listener, with the loading drawable passed for both drawable
            // arguments; otherwise the loading drawable is shown directly and no request is made.
            if (StringUtil.isNotBlank(imgTag)) {
                holder.ig_com.setTag(imgTag);
                ListImageListener imageListener = new ListImageListener(holder.ig_com,
                        R.drawable.loading, R.drawable.loading, imgTag);
                GlobalContext.getInstance().getImageLoader().get(product.getUrl(), imageListener);
            } else {
                holder.ig_com.setImageResource(R.drawable.loading);
            }


            // The product rides on the button's tag and is read back in the click, while pos is
            // the adapter position at bind time; every list change here calls
            // notifyDataSetChanged, which rebinds the rows and refreshes pos.
            holder.ig_del.setTag(product);
            final int pos=position;
            holder.ig_del.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ProductResp.Product product = (ProductResp.Product) v.getTag();
                    groupListOnClickListener.onClick(v, product ,pos);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shop_group_listadapter, parent,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.ig_del = (ImageButton) view.findViewById(R.id.ig_del);
        viewHolder.ig_com = (SelectableRoundedImageView) view.findViewById(R.id.ig_com);
        viewHolder.lay_content = (RelativeLayout) view.findViewById(R.id.lay_content);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageButton ig_del;
        TextView tv_name;
        SelectableRoundedImageView ig_com;
        RelativeLayout lay_content;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Held by reference, so the caller's list and this adapter's list are the same object.
     */
    private List<Product> list;
    private Context context;
    private GroupListOnClickListener groupListOnClickListener;
    public ShopGroupListAdapter(List<Product> list, Context context, GroupListOnClickListener groupListOnClickListener) {
        this.list = list;
        this.context = context;
        this.groupListOnClickListener = groupListOnClickListener;
    }

    /**
     * Replaces the held list with the given one instead of appending to it; later add and remove
     * calls then change that caller's list.
     */
    public void addAll(List<Product> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void add(Product product) {
        this.list.add(product);
        notifyDataSetChanged();
    }

    /**
     * [移出] [进行刷新页面]
     */
    public void remove(int pos) {
        // pos must be within 0..size-1, otherwise List.remove throws IndexOutOfBoundsException.
        list.remove(pos);
        notifyDataSetChanged();
    }
    
    public void remove(Product product) {
    	// Matches by pro_id using equals and stops at the first hit, so with duplicate ids only
    	// the earliest entry goes, and no match leaves both the list and the display untouched.
    	for (int i=0; i<list.size(); i++) {
    		if (list.get(i).getPro_id().equals(product.getPro_id())) {
    			list.remove(i);
    			notifyDataSetChanged();
    			break;
    		}
    	}
    }
}
