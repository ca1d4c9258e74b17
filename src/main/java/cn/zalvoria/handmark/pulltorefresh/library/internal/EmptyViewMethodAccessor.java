package cn.zalvoria.handmark.pulltorefresh.library.internal;

import android.view.View;

/**
 * Gives access to both the overridable setEmptyView and the underlying implementation.
 */
public interface EmptyViewMethodAccessor {

    /**
     *
     * call EmptyViewMethodAccessor#setEmptyViewInternal 
     * whenever the identify of the empty view has changed
     */
    public void setEmptyView(View emptyView);

    /**
     * Sets the empty view directly, going around any override of setEmptyView.
     */
    public void setEmptyViewInternal(View emptyView);
}
