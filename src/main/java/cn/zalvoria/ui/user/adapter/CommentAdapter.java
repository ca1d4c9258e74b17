/*
 * Supplies ListView rows for a list of comments, each showing the author name, time, text, a star
 * rating and an avatar. The row layout is the resource the caller passes in, and it must contain
 * the five view ids looked up in getView. Rows are recycled through a ViewHolder stored as the
 * view tag, so the id lookups run once per inflated row rather than on every bind. Avatars load
 * asynchronously through the app-wide image loader, keyed by URL.
 */
package cn.zalvoria.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.widget.CircleImageView;
import cn.zalvoria.entity.CommentResp;
import cn.zalvoria.net.volley.toolbox.ListImageListener;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<CommentResp.Comment> mComments;
    /**
     * Layout inflated for every row; it is set once in the constructor and never changes.
     */
    private int layout_res_id = 0;

    public CommentAdapter(Context context, int layres,List<CommentResp.Comment> comments){
        this.context = context;
        this.mComments = comments;
        this.layout_res_id = layres;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller has to
     * trigger the refresh.
     */
    public void setComments(List<CommentResp.Comment> comments){
        this.mComments = comments;
    }
    /**
     * Appends into the list currently held, which is the same object the caller handed in, then
     * refreshes the view.
     */
    public void addComments(List<CommentResp.Comment> cmts){
        this.mComments.addAll(cmts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a new holder.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(layout_res_id, parent, false);
            holder.rb_star = (RatingBar) convertView.findViewById(R.id.rb_star);
            holder.tv_avatar = (CircleImageView) convertView.findViewById(R.id.tv_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentResp.Comment comment = mComments.get(position);
        holder.tv_name.setText(comment.getName());
        holder.tv_time.setText(comment.getCreate_time());
        holder.tv_content.setText(comment.getContent());
        // The rating arrives as a string: "4.5" gives 4.5 stars, while blank text, or text such as
        // "abc" that fails to parse, gives 0.
        String star = comment.getStar();
        if(StringUtil.isNotBlank(star)){
            try {
                float fs = Float.parseFloat(star);
                holder.rb_star.setRating(fs);
            }catch (Exception e){
                holder.rb_star.setRating(0);
            }
        }else{
            holder.rb_star.setRating(0);
        }
        if(StringUtil.isNotBlank(comment.getAvatar())) {
            // The view is tagged with the URL before the request, and the listener gets the same
            // URL; the logo drawable is passed for both drawable arguments.
            holder.tv_avatar.setTag(comment.getAvatar());
            ListImageListener imageListener = new ListImageListener(holder.tv_avatar,
                    R.drawable.logo, R.drawable.logo, comment.getAvatar());
            GlobalContext.getInstance().getImageLoader().get(comment.getAvatar(), imageListener);
        }else{
            // With no URL the logo is set directly, which also clears any avatar left over from a
            // recycled row.
            holder.tv_avatar.setImageResource(R.drawable.logo);
        }
        return convertView;
    }
    /**
     * Caches one row's child views; each instance is stored as its row's tag.
     */
    class ViewHolder{
         private RatingBar rb_star;
        private  CircleImageView tv_avatar;
        private  TextView tv_name;
        private  TextView tv_time;
        private  TextView tv_content;

    }
}
