/*
 * Pull-to-refresh for a list. It wraps a ListView subclass that also lets the empty view be set
 * through EmptyViewMethodAccessor.
 */
package cn.zalvoria.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import cn.zalvoria.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new InternalListView(context, attrs);
        // Gives the inner list the platform list id, so code that looks up android.R.id.list finds
        // it.
        list.setId(android.R.id.list);
        return list;
    }

    /**
     * Non-static inner class. setEmptyViewInternal forwards straight to ListView.setEmptyView, so
     * the accessor reaches the list's own empty-view handling.
     */
    class InternalListView extends ListView implements EmptyViewMethodAccessor {
        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
