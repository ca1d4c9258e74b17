/*
 * Loads local image files as thumbnails and delivers them through callbacks. A cache hit is handed
 * back at once on the caller's thread. Otherwise a job on a two-thread pool decodes the file with
 * a long side near MAX_SIDE, caches it and posts the callback to the main thread. There is one
 * instance per process through getInstance, and its cache holds up to an eighth of the heap limit
 * in bytes. Concurrent requests for the same uncached path each decode separately.
 */
package cn.zalvoria.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：在后台线程按长边不超过 MAX_SIDE 解码，缓存后在主线程回调
 */
public class NativeImageLoader {
    private static final int MAX_SIDE = 480;
    private static NativeImageLoader instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Row bytes times height gives the bitmap's pixel memory, so the cache limit is
            // counted in bytes.
            return value.getRowBytes() * value.getHeight();
        }
    };

    public static synchronized NativeImageLoader getInstance() {
        if (instance == null) {
            instance = new NativeImageLoader();
        }
        return instance;
    }

    /** 已缓存时立即回调并返回该图，否则返回 null，解码完成后在主线程回调（解码失败不回调） */
    public Bitmap loadNativeImage(final String path, final NativeImageCallBack callBack) {
        Bitmap cached = cache.get(path);
        if (cached != null) {
            // For a cache hit the callback runs synchronously, before this method returns.
            callBack.onImageLoader(cached, path);
            return cached;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = 1;
                while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) opts.inSampleSize *= 2;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                // A failed decode produces no callback at all, so nothing reaches the caller for
                // that path.
                if (bitmap == null) return;
                cache.put(path, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onImageLoader(bitmap, path);
                    }
                });
            }
        });
        return null;
    }

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }
}
