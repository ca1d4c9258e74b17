/*
 * Shows a ViewPager of slide images with a row of dots below and advances one page at a time on a
 * timer. Every page selection, by swipe or by the timer, goes through showPage, which lights the
 * matching dot and restarts the countdown, so each page stays for INTERVAL before moving on. The
 * timer is posted only when there are at least two slides and is removed when the view leaves the
 * window.
 */
package cn.zalvoria.app.widget.layout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;

import cn.zalvoria.R;
import cn.zalvoria.net.volley.toolbox.ListImageListener;

/**
 * 首页顶部轮播图：每张 SlideItem 的图片一页，手指可滑动，停留 3 秒后自动翻到下一张（末页后回到第一张），下方圆点标出当前页
 */
public class HomeAutoScrollLayout extends FrameLayout {
    /**
     * Milliseconds each page stays before the next.
     */
    private static final long INTERVAL = 3000;

    private ViewPager mPager;
    private LinearLayout mDots;
    private SlideItem[] mSlides = new SlideItem[0];
    private ImageLoader mLoader;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to page 0; only showPage posts this, and only with more
            // than one slide, so the modulus is never zero.
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSlides.length);
        }
    };

    public HomeAutoScrollLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.top_auto_scroll, this, true);
        mPager = (ViewPager) findViewById(R.id.top_viewpager);
        mDots = (LinearLayout) findViewById(R.id.top_dot_layout);
        mPager.setAdapter(new SlideAdapter());
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    /** 换一组图片时从第一张重新开始；同一组再设一次不变 */
    public void setData(SlideItem[] slides, ImageLoader loader) {
        // Identity check: passing the same array again does nothing, even if its contents were
        // changed.
        if (slides == null || slides == mSlides) return;
        mSlides = slides;
        mLoader = loader;
        mDots.removeAllViews();
        for (int i = 0; i < slides.length; i++) {
            ImageView dot = new ImageView(getContext());
            // One dot per slide; the padding is in raw pixels.
            dot.setPadding(4, 0, 4, 0);
            mDots.addView(dot);
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // every page.
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(0, false);
        // Called directly, not left to the page listener, so dots and timer reset even when the
        // pager was already on page 0.
        showPage(0);
    }

    /** 点亮当前页的圆点，并从现在起重新计时翻页 */
    private void showPage(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            ((ImageView) mDots.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_focused : R.drawable.dot_unfocused);
        }
        // Cancelling first keeps at most one advance queued, however pages are changed.
        removeCallbacks(next);
        if (mSlides.length > 1) postDelayed(next, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer that detaching removed.
        showPage(mPager.getCurrentItem());
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mSlides.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = mSlides[position].image;
            // The tag records which URL this view was asked to show.
            view.setTag(url);
            view.setImageResource(R.drawable.bannerloading);
            if (url != null && mLoader != null) {
                mLoader.get(url, new ListImageListener(view, R.drawable.bannerloading, R.drawable.bannerloading, url));
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
