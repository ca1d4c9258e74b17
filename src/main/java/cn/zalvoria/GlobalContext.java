/*
 * Application subclass that keeps a process-wide instance and shares two network objects across
 * the app: one Volley request queue whose HTTP stack goes through ServerUrlRewriter, and an image
 * loader built on that queue with an in-memory bitmap cache. It also mirrors three first-use flags
 * from the "firstLogin" preferences into static fields. onCreate must run before any static getter
 * or setter is used, because save() and getInstance() depend on instance being set. Each flag
 * setter updates the static copy first and then persists it.
 */
package cn.zalvoria;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import cn.zalvoria.net.ServerUrlRewriter;

/**
 * 全局上下文：请求队列、图片加载器和首次使用的提示标记
 */
public class GlobalContext extends Application {

    public static final String IS_FRIST = "is_frist";
    public static final String IS_TEACH = "is_teach";
    public static final String IS_TEACH_LEFT = "is_teach_left";
    public static final String IS_FRIST_ADD = "is_frist_add";
    private static final String PREFS_FIRST = "firstLogin";

    private static GlobalContext instance;
    /**
     * Read once in onCreate with a default of true, so each flag stays true until its setter
     * stores false.
     */
    private static boolean teach, teachleft, firstAdd;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public static GlobalContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that static callers of save() and getInstance() work as soon
        // as the Application exists.
        instance = this;
        SharedPreferences sp = getSharedPreferences(PREFS_FIRST, MODE_PRIVATE);
        teach = sp.getBoolean(IS_TEACH, true);
        teachleft = sp.getBoolean(IS_TEACH_LEFT, true);
        firstAdd = sp.getBoolean(IS_FRIST_ADD, true);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the first call and reused afterwards, so every request shares one queue and
            // one URL rewriter.
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new ServerUrlRewriter()));
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Capacity is in bytes because sizeOf returns each bitmap's byte count, so the cache
            // holds about 4 MiB of decoded images and evicts the least recently used.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    private static void save(String key, boolean value) {
        // apply() writes in the background; readers use the static field, which already holds the
        // new value, so they never wait for the write.
        instance.getSharedPreferences(PREFS_FIRST, MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean isTeach() {
        return teach;
    }

    public static void setTeach(boolean b) {
        teach = b;
        save(IS_TEACH, b);
    }

    public static boolean isTeachleft() {
        return teachleft;
    }

    public static void setTeachleft(boolean b) {
        teachleft = b;
        save(IS_TEACH_LEFT, b);
    }

    public static boolean isFirstAdd() {
        return firstAdd;
    }

    public static void setFirstAdd(boolean b) {
        firstAdd = b;
        save(IS_FRIST_ADD, b);
    }

    /**
     * Unlike the other setters, this only persists the value; no static copy is kept or read here.
     */
    public static void setFirst(boolean b) {
        save(IS_FRIST, b);
    }
}
