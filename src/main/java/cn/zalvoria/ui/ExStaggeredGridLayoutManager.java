/*
 * Thin subclass of StaggeredGridLayoutManager whose constructor passes the span count and
 * orientation straight to the parent.
 */
package cn.zalvoria.ui;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 放在 ScrollView 里的瀑布流布局：列表随内容全部展开，由外层 ScrollView 滚动
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
