// Stand-in for the support library's SwipeRefreshLayout (android.support.v4.widget). The registry serves
// com.android.support:swiperefreshlayout 28.0.0, but it needs support-compat 28, whose dependency
// android.arch.lifecycle:runtime is not served, and it clashes with the project's support-v4 r7.
// This is a FrameLayout around one scrolling child; pulling down by the trigger distance while
// the child is at its top shows a progress indicator and calls the OnRefreshListener.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    public static final int DEFAULT = 1;
    public static final int LARGE = 0;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private final ProgressBar indicator;
    private boolean refreshing;
    private float distance;
    private float downY = -1;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        distance = 64 * getResources().getDisplayMetrics().density;
        indicator = new ProgressBar(context);
        indicator.setVisibility(View.GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bringChildToFront(indicator);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the colors, unlike the support library, whose indicator takes them on.
     */
    public void setColorScheme(int... colors) {
    }

    public void setDistanceToTriggerSync(int distance) {
        this.distance = distance;
    }

    /**
     * Ignores the size, unlike the support library, which switches the indicator between DEFAULT
     * and LARGE.
     */
    public void setSize(int size) {
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        indicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The scrolling child: the first child that is not the indicator. */
    protected View getTarget() {
        for (int i = 0; i < getChildCount(); i++) if (getChildAt(i) != indicator) return getChildAt(i);
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (refreshing || target == null || target.canScrollVertically(-1)) {
            downY = -1;
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0 && ev.getY() - downY > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (downY < 0) return false;
        int action = ev.getActionMasked();
        // Fires as soon as a move reaches the distance, unlike the support library, which fires
        // only once the finger lifts.
        if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) && ev.getY() - downY >= distance && !refreshing) {
            downY = -1;
            setRefreshing(true);
            if (listener != null) listener.onRefresh();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            downY = -1;
        }
        return true;
    }
}
