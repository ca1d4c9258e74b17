/*
 * Draws a vertical wheel of adapter strings around a centred, highlighted current item, moved by
 * drag and fling. Drags call doScroll directly; a fling runs a Scroller through the animator
 * Runnable, which feeds doScroll each frame and then calls justify to slide offset back to zero.
 * doScroll changes currentItem, notifying listeners, each time the content passes half a row, so
 * listeners hear every step during the motion.
 */
package cn.zalvoria.app.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cn.zalvoria.R;
import cn.zalvoria.app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：当前项居中高亮，拖动、惯性滑动后停在某一项上，当前项变化时通知 OnWheelChangedListener
 */
public class WheelView extends View {
    /**
     * Rows tall; onDraw also paints one extra row on each side for partly shown ones.
     */
    private static final int VISIBLE = 7;

    /** 字体大小（像素） */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /** 内容相对当前项静止位置向下的偏移（像素） */
    private int offset;
    private int lastY;
    /**
     * scrolling holds from the first drag or fling until the closing justify ends; justifying
     * marks that closing scroll as the one running.
     */
    private boolean scrolling, justifying;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable bg, val;
    private final Scroller scroller;
    private final GestureDetector gesture;

    /** 滚动开始时停下动画，结束时归位重绘 */
    private final OnWheelScrollListener scrollState = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            // Keeps parents from taking over the touch stream once the wheel is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        public void onScrollingFinished(WheelView wheel) {
            offset = 0;
            invalidate();
        }
    };

    private final Runnable animator = new Runnable() {
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastY);
            lastY = y;
            if (more) {
                postOnAnimation(this);
            } else if (!justifying) {
                justify();
            } else {
                justifying = scrolling = false;
                scrollState.onScrollingFinished(WheelView.this);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TEXT_SIZE = DensityUtils.sp2px(context, 16);
        paint.setTextAlign(Paint.Align.CENTER);
        bg = context.getDrawable(R.drawable.wheel_bg);
        val = context.getDrawable(R.drawable.wheel_val);
        scroller = new Scroller(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap in progress, so the finger takes over where
                // the wheel is.
                scroller.forceFinished(true);
                removeCallbacks(animator);
                justifying = false;
                return true;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                // GestureDetector gives the distance as previous minus current position, so the
                // sign is flipped to move the content with the finger.
                doScroll((int) -dy);
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                startScrolling();
                lastY = 0;
                // The scroller starts at 0 and lastY tracks its last position, so each frame
                // passes only the change to doScroll.
                scroller.fling(0, 0, 0, (int) vy, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
                postOnAnimation(animator);
                return true;
            }
        });
        gesture.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    /** 换数据并回到第 0 项，不通知监听 */
    public void setShiAdapter(WheelAdapter adapter) {
        scroller.forceFinished(true);
        currentItem = offset = 0;
        setAdapter(adapter);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int n = count();
        if (n == 0) return;
        // Example: with 5 items, cyclic index -1 becomes 4 and 7 becomes 2; without cyclic,
        // out-of-range indexes are ignored.
        if (cyclic) index = (index % n + n) % n;
        if (index >= 0 && index < n && index != currentItem) change(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        return TEXT_SIZE * 2;
    }

    private void change(int index) {
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener l : changingListeners) {
            l.onChanged(this, old, index);
        }
        invalidate();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            scrollState.onScrollingStarted(this);
        }
    }

    /** 内容下移 dy 像素，越过半项即切换当前项 */
    private void doScroll(int dy) {
        int n = count(), h = itemHeight();
        if (n == 0) return;
        offset += dy;
        // Example: rows 96 px, currentItem 5, offset 0, dy +60: steps = round(0.625) = 1, so item
        // 4 becomes current and offset becomes 60 - 96 = -36; dragging down selects earlier items.
        int steps = Math.round((float) offset / h), pos = currentItem - steps;
        if (cyclic) {
            pos = (pos % n + n) % n;
        } else if (pos < 0 || pos >= n) {
            pos = pos < 0 ? 0 : n - 1;
            steps = currentItem - pos;
            scroller.forceFinished(true);
        }
        offset = Math.max(-h / 2, Math.min(h / 2, offset - steps * h));
        if (pos != currentItem) change(pos);
        invalidate();
    }

    /** 滚回当前项的居中位置 */
    private void justify() {
        justifying = true;
        lastY = 0;
        // Example: offset -36 scrolls +36 px over 300 ms, which doScroll adds up to offset 0.
        scroller.startScroll(0, 0, 0, -offset, 300);
        postOnAnimation(animator);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        // Up or cancel after a drag snaps to centre; a fling makes the detector return true, and
        // its animator snaps instead.
        if (!gesture.onTouchEvent(e) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int len = adapter == null ? 0 : adapter.getMaximumLength();
        // Example: longest string 3 chars and TEXT_SIZE 48 give width (4 + 1) × 48 = 240, since
        // lengths under 4 count as 4.
        setMeasuredDimension(resolveSize((Math.max(len, 4) + 1) * TEXT_SIZE, widthSpec),
                resolveSize(itemHeight() * VISIBLE, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = itemHeight(), cy = getHeight() / 2, n = count();
        bg.setBounds(0, 0, w, getHeight());
        bg.draw(canvas);
        val.setBounds(0, cy - h / 2, w, cy + h / 2);
        val.draw(canvas);
        paint.setTextSize(TEXT_SIZE);
        // Subtracting half of descent plus ascent centres the text vertically on cy, shifted by
        // the current offset.
        float base = cy + offset - (paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE / 2 - 1; n > 0 && i <= VISIBLE / 2 + 1; i++) {
            int idx = currentItem + i;
            if (cyclic) idx = (idx % n + n) % n;
            else if (idx < 0 || idx >= n) continue;
            String s = adapter.getItem(idx);
            paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
            if (s != null) canvas.drawText(s, w / 2f, base + i * h, paint);
        }
    }
}
