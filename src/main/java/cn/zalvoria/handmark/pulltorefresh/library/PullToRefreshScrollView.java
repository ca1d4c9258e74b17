package cn.zalvoria.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvoria.app.widget.MyScrollview;

/**
 * Pull-to-refresh over a MyScrollview; the child views given in the layout go into the scroll view.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<MyScrollview> {

    public PullToRefreshScrollView(Context context) {
        super(context, null);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MyScrollview createRefreshableView(Context context, AttributeSet attrs) {
        return new MyScrollview(context, attrs);
    }

    /** Children inflated from the layout belong to the scroll view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The first three children are the header, content and footer added by the base
        // constructor. Later children, such as those from XML inflation, go into the scroll view,
        // and their index is ignored.
        if (getChildCount() < 3) super.addView(child, index, params);
        else mRefreshableView.addView(child, params);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready only at the exact top; any scroll offset blocks a pull from the start.
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View child = mRefreshableView.getChildAt(0);
        // No child counts as ready. Otherwise the end is reached at child height minus view
        // height: 2000 - 800 = 1200. A child shorter than the view makes this negative, so the
        // view is always ready.
        return child == null || mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
    }
}
