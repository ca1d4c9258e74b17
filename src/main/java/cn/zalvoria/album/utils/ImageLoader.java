/*
 * Decodes local image files for ImageViews on daemon threads fed by one shared deque, scaling each
 * to roughly the view's size and caching the results in memory. loadImage tags the view with the
 * path and shows a cached bitmap at once; otherwise it clears the view and queues a decode job.
 * The result is posted to the main thread and shown only if the view's tag still equals that path,
 * so a recycled view does not get a stale image. Type decides whether workers take the newest or
 * the oldest queued job.
 */
package cn.zalvoria.album.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 本地图片异步加载：按控件大小采样解码，LruCache 缓存，控件的 tag 仍是该路径时才显示
 */
public class ImageLoader {
    /**
     * One loader per process; getInstance's arguments take effect only on the call that creates
     * it.
     */
    private static ImageLoader instance;

    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The budget is an eighth of the heap limit, counted in bytes through sizeOf.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader(int threadCount, final Type type) {
        for (int i = 0; i < threadCount; i++) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Each worker blocks until a job arrives; takeLast serves the most
                        // recently added job first, takeFirst the oldest.
                        while (true) {
                            (type == Type.LIFO ? tasks.takeLast() : tasks.takeFirst()).run();
                        }
                    } catch (InterruptedException e) {
                        // 结束
                    }
                }
            };
            // Daemon threads, so idle workers do not keep the VM alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before the early return, so an older pending job for this view will not
        // overwrite the new image.
        imageView.setTag(path);
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Clears the image a recycled view was showing while the decode runs.
        imageView.setImageDrawable(null);
        DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Before layout getWidth is 0, so the layout parameter is tried next and then the screen
        // size; negative values such as MATCH_PARENT also fall through to the screen size.
        final int width = size(imageView.getWidth(), lp == null ? 0 : lp.width, dm.widthPixels);
        final int height = size(imageView.getHeight(), lp == null ? 0 : lp.height, dm.heightPixels);
        tasks.add(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = decode(path, width, height);
                if (bm == null) return;
                cache.put(path, bm);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) imageView.setImageBitmap(bm);
                    }
                });
            }
        });
    }

    private static int size(int measured, int param, int screen) {
        return measured > 0 ? measured : param > 0 ? param : screen;
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels; for an
        // unreadable file the sample size stays 1 and the second decode returns null.
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Doubles the sample size while the result would still be at least the target in both
        // axes; for example, 4000x3000 into 500x500 steps 1, 2, 4 and stops at 4 because 3000/8 =
        // 375 < 500, so it decodes at 1000x750.
        while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height) {
            opts.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, opts);
    }

    public enum Type {
        FIFO, LIFO
    }
}
