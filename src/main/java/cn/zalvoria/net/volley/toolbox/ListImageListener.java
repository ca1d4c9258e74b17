/*
 * Image callback for recycled list rows. It shows a placeholder while the image loads, sets the
 * bitmap only if the view's tag still equals the requested url, and shows an error image on
 * failure.
 */
package cn.zalvoria.net.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 列表行的图片监听：只有 ImageView 的 tag 仍是请求的 url 时才设置图片，避免复用的行显示错图
 */
public class ListImageListener implements ImageLoader.ImageListener {

    public interface OnSetImageBitmap {
        void onSetImageBitmap(ImageView view, Bitmap bitmap);
    }

    private final ImageView view;
    private final int defaultImageResId;
    private final int errorImageResId;
    private final String url;
    private final OnSetImageBitmap callback;

    public ListImageListener(ImageView view, int defaultImageResId, int errorImageResId, String url) {
        this(view, defaultImageResId, errorImageResId, url, null);
    }

    public ListImageListener(ImageView view, int defaultImageResId, int errorImageResId, String url,
                             OnSetImageBitmap callback) {
        this.view = view;
        this.defaultImageResId = defaultImageResId;
        this.errorImageResId = errorImageResId;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        // A null bitmap with isImmediate is the cache-miss call made before loading; a zero
        // resource id leaves the view as it is.
        if (bitmap == null) {
            if (isImmediate && defaultImageResId != 0) {
                view.setImageResource(defaultImageResId);
            }
        } else if (url != null && url.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
            if (callback != null) {
                callback.onSetImageBitmap(view, bitmap);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Unlike success, the error image is set without the tag check.
        if (errorImageResId != 0) {
            view.setImageResource(errorImageResId);
        }
    }
}
