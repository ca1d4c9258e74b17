/*
 * Adds load-more to a swipe-to-refresh layout. After inflation it finds the first list in its
 * subtree and takes over that list's scroll listener, forwarding the callbacks to any listener set
 * through setOnScrollListener. An upward release at the bottom of the list shows the footer and
 * calls onLoad. The footer stays, and blocks further loads, until setLoading(false) is called.
 */
package cn.zalvoria.app.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import cn.zalvoria.R;

/**
 * 下拉刷新，并在列表到底后上拉加载更多（加载时显示 load_more_footer）
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();

        void setFooterView(boolean isLoading);
    }

    private final int touchSlop;
    private final View footer;
    private AbsListView listView;
    private OnLoadListener loadListener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean loading;
    private float downY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The layout is inflated against this view only to get layout params, then added at the
        // bottom and hidden until loading begins.
        footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
        footer.setVisibility(View.GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from XML are added after the footer from the constructor, so this moves the
        // footer to the end, where it draws above them.
        bringChildToFront(footer);
        listView = findList(this);
        if (listView != null) listView.setOnScrollListener(this);
    }

    /**
     * Depth-first search that returns the first AbsListView it reaches. It returns null when the
     * subtree holds none, and then no load-more gesture can fire.
     */
    private static AbsListView findList(View v) {
        if (v instanceof AbsListView) return (AbsListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AbsListView found = findList(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    protected View getTarget() {
        return listView != null ? listView : super.getTarget();
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * The load listener is told as well, so it can update its own footer state.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        footer.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loadListener != null) loadListener.setFooterView(loading);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Example: with a slop of 24 px, a press at y 800 and a release at 760 moves 40 px
                // up, which qualifies if the list cannot scroll any further down.
                if (downY - ev.getY() >= touchSlop && listView != null && !listView.canScrollVertically(1)
                        && !loading && !isRefreshing() && loadListener != null) {
                    setLoading(true);
                    loadListener.onLoad();
                }
                break;
            default:
                break;
        }
        // Every event still goes to the superclass, so refresh handling and the list see the whole
        // gesture.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
