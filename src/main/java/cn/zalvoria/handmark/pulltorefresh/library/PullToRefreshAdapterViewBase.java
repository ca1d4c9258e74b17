/*
 * Supplies the edge checks that PullToRefreshBase asks for with list-like views. A pull from the
 * top starts only when the first item is fully shown, and a pull from the bottom only when the
 * last item is fully shown. The adapter and click-listener calls pass straight through to the
 * inner view.
 */
package cn.zalvoria.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh over a list or grid; the inner view has no extra rows, so item positions are
 * adapter positions.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        Adapter adapter = mRefreshableView.getAdapter();
        // With no adapter or no items there is nothing to scroll, so either pull may start.
        if (adapter == null || adapter.isEmpty()) return true;
        View first = mRefreshableView.getChildAt(0);
        // Child 0 is the first visible row. Its top must not sit above the top padding, or the
        // list is still scrolled part way.
        return mRefreshableView.getFirstVisiblePosition() == 0 && first != null
                && first.getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        Adapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) return true;
        int last = mRefreshableView.getLastVisiblePosition();
        // Children are indexed from the first visible position, so last minus first gives the last
        // visible child. For example, a first visible position of 10 and a last of 14 gives child
        // 4.
        View lastChild = mRefreshableView.getChildAt(last - mRefreshableView.getFirstVisiblePosition());
        // Ready only when the last adapter item is on screen and its bottom lies within the bottom
        // padding.
        return last == adapter.getCount() - 1 && lastChild != null
                && lastChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }
}
