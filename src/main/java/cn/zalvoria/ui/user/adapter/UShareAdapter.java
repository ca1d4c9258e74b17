/*
 * Shows image thumbnails where each ImageData is a default upload placeholder, a local file, or a
 * network URL. Local files load through NativeImageLoader, network images through the app-wide
 * image loader, and the placeholder uses a fixed drawable. When a click listener is given, every
 * thumbnail gets it. Placeholder and local thumbnails carry their ImageData as the tag; network
 * thumbnails carry the URL until the image callback swaps the ImageData in. The list is held by
 * reference, and the add and remove methods edit it in place without notifying the RecyclerView.
 */
package cn.zalvoria.ui.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.NativeImageLoader;
import cn.zalvoria.net.volley.toolbox.ListImageListener;

import java.util.List;

public class UShareAdapter extends RecyclerView.Adapter<UShareAdapter.USampleViewHolder> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<ImageData> datas = null;

    public UShareAdapter(Context context, List<ImageData> imgDatas,View.OnClickListener onClickListener) {
        this.mContext = context;
        this.datas = imgDatas;
        this.onClickListener = onClickListener;
    }

    @Override
    public USampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params from the item root in XML are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_share_item, null);
        USampleViewHolder viewHolder = new USampleViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final USampleViewHolder holder, final int position) {
     final ImageData imageData = datas.get(position);
        // The tag's identity is what the local-image callback later compares against.
        holder.thumbnail.setTag(imageData);
        // The type constant picks the image source; any other type leaves the holder's previous
        // image and listener in place.
        if (imageData.getType() == ImageData.IMAGE_DEF) {
            holder.thumbnail.setImageResource(R.drawable.uploadimage);
            if (onClickListener != null) {
                holder.thumbnail.setTag(imageData);
                holder.thumbnail.setOnClickListener(onClickListener);
            }
        } else if (imageData.getType() == ImageData.IMAGE_LOCAL) {
            // Loads asynchronously; if the holder is rebound before the callback runs, its tag is
            // another entry's and the bitmap is dropped.
            NativeImageLoader.getInstance().loadNativeImage(imageData.getPath(), new NativeImageLoader.NativeImageCallBack() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    if (holder.thumbnail.getTag() == imageData) holder.thumbnail.setImageBitmap(bitmap);
                }
            });
            if(onClickListener!=null) {
                holder.thumbnail.setTag(imageData);
                holder.thumbnail.setOnClickListener(onClickListener);
            }
        } else if (imageData.getType() == ImageData.IMAGE_NETWORK) {
            // The URL string replaces the ImageData tag set above before the request goes out.
            holder.thumbnail.setTag(imageData.getPath());
            ListImageListener listener = new ListImageListener(holder.thumbnail, R.drawable.default_drdrawable,
                    R.drawable.default_drdrawable, imageData.getPath(), new ListImageListener.OnSetImageBitmap() {

                @Override
                public void onSetImageBitmap(ImageView imageView, Bitmap bitmap) {
                    // Once the bitmap is set, the tag switches back to the ImageData so the click
                    // listener can read the entry.
                    if(onClickListener!=null) {
                        imageView.setTag(imageData);
                        holder.thumbnail.setOnClickListener(onClickListener);
                    }
                }
            });
            GlobalContext.getInstance().getImageLoader().get
                    (imageData.getPath(), listener);
            // The listener is also attached right away, while the tag is still the URL string.
            if(onClickListener!=null) {
                holder.thumbnail.setOnClickListener(onClickListener);
            }
        }


    }

    /**
     * The position doubles as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    public List<ImageData> getImgDatas() {
        return datas;
    }
    /**
     * These mutators edit the shared list without notifying, so the caller must refresh the
     * RecyclerView.
     */
    public void addImageData(ImageData img){
        datas.add(img);
    }

    public void addImageDatas(List<ImageData> imgs){
        datas.addAll(imgs);
    }

    public void removeImageData(ImageData img){
        datas.remove(img);
    }

    /**
     * Swaps the list reference only; no refresh happens here.
     */
    public void setImgDatas(List<ImageData> imgDatas) {
        this.datas = imgDatas;
    }

    // 返回数据的数据总量
    @Override
    public int getItemCount() {
        return datas.size();
    }

    // 重写的自定义ViewHolder
    public static class USampleViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public USampleViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

}
