/*
 * Scrolls to a target over a chosen duration with its own OverScroller, which computeScroll steps
 * forward on every animation frame until the scroll finishes.
 */
package cn.zalvoria.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.OverScroller;
import android.widget.ScrollView;

/**
 * 可以按指定时长平滑滚动的 ScrollView
 */
public class SlowScrollView extends ScrollView {
    private final OverScroller scroller;

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
    }

    /** 用 durationMs 毫秒滚动到 (x, y) */
    public void smoothScrollToSlow(int x, int y, int durationMs) {
        // The deltas are measured from the current scroll position, so the scroll ends exactly at
        // (x, y).
        scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), durationMs);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            // Once its own scroller has finished, the superclass handles its usual flings and
            // smooth scrolls.
            super.computeScroll();
        }
    }
}
