/*
 * Backs a RecyclerView of a user's products, each item showing an image, a name, a status badge
 * and a "more" button. The caller's list becomes the backing list, and add, del, addAll and clear
 * edit it in place before refreshing the whole view. Tapping the image or the badge opens the
 * product screen for that entry's pro_id. The more button hands the tapped view and entity to the
 * OnMoreClickListener supplied by the owner.
 */
package cn.zalvoria.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.widget.SelectableRoundedImageView;
import cn.zalvoria.entity.PersonProductListResp;
import cn.zalvoria.net.volley.toolbox.ListImageListener;
import cn.zalvoria.ui.user.product.ProductMainActivity;

import java.util.ArrayList;
import java.util.List;

public class PersonProductAdapter extends RecyclerView.Adapter<PersonProductAdapter.ViewHolder> {
    private Context context;
    /**
     * The empty list created here is replaced by the constructor argument.
     */
    private List<PersonProductListResp.PersonProductEntity> list = new ArrayList<>();
    private OnMoreClickListener clickListener;

    public PersonProductAdapter(Context context, List<PersonProductListResp.PersonProductEntity> list,PersonProductAdapter.OnMoreClickListener clickListener) {
        this.context = context;
        this.list = list;
        this.clickListener  = clickListener;
    }

    public void add(PersonProductListResp.PersonProductEntity entity) {
        list.add(entity);
        notifyDataSetChanged();
    }


    /**
     * List.remove drops only the first entry equal to the argument; if none matches, the list is
     * unchanged but the view still refreshes.
     */
    public void del(PersonProductListResp.PersonProductEntity entity) {
        list.remove(entity);
        notifyDataSetChanged();
    }


    /**
     * The parameter shadows the field, so this.list is the held list and the argument's entries
     * are copied into it.
     */
    public void addAll(List<PersonProductListResp.PersonProductEntity> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PersonProductListResp.PersonProductEntity personProductEntity = list.get(position);
        // A null entry binds nothing, so a recycled holder keeps the previous item's image, name
        // and listeners.
        if (personProductEntity != null) {
            // Applies a 2dp radius to all four corners, reapplied on every bind.
            holder.ig_com.setCornerRadiiDP(2,2,2,2);
            String url = personProductEntity.getImg_url();
            // The view is tagged with the URL it requested; a blank URL shows the loading drawable
            // instead.
            if (StringUtil.isNotBlank(url)) {
                holder.ig_com.setTag(url);
                ListImageListener imageListener = new ListImageListener(holder.ig_com, R.drawable.loading, R.drawable.loading, url);
                GlobalContext.getInstance().getImageLoader().get(url, imageListener);
            }else{
                holder.ig_com.setImageResource(R.drawable.loading);
            }
            // Status is compared as a string: "5" and "20" each show their own badge drawable, and
            // any other value, including null, hides the badge.
            if("5".equals(personProductEntity.getStatus())){
                holder.ig_hint.setVisibility(View.VISIBLE);
                holder.ig_hint.setImageResource(R.drawable.group3);
            }else if("20".equals(personProductEntity.getStatus())){
                holder.ig_hint.setVisibility(View.VISIBLE);
                holder.ig_hint.setImageResource(R.drawable.group2);
            }else{
                holder.ig_hint.setVisibility(View.GONE);
            }
            holder.ig_hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is read from the list at the position captured at bind time, when
                    // the tap happens.
                    context.startActivity(ProductMainActivity.newIntent(list.get(position).getPro_id()));
                }
            });
            holder.tv_name.setText(personProductEntity.getName());

            holder.ig_com.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(ProductMainActivity.newIntent(list.get(position).getPro_id()));
                }
            });

            holder.btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the entity captured at bind along with the tapped view; clickListener
                    // is called without a null check, so it must be supplied.
                    clickListener.onClick(v,personProductEntity);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item root's layout params are
        // honoured.
        View view = LayoutInflater.from(context).inflate(R.layout.person_product_adapter, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Callback for the more button, implemented by whoever constructs the adapter.
     */
    public interface OnMoreClickListener{
        public void onClick(View v,PersonProductListResp.PersonProductEntity data);
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        private SelectableRoundedImageView ig_com;
        private ImageView ig_hint;
        private TextView tv_name;
        private ImageView btn_more;

        public ViewHolder(View view) {
            super(view);
            ig_com = (SelectableRoundedImageView) view.findViewById(R.id.ig_com);
            ig_hint = (ImageView) view.findViewById(R.id.ig_hint);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            btn_more =  (ImageView) view.findViewById(R.id.btn_more);
        }
    }
}
