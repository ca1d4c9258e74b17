/*
 * Sets up the loading layouts of a pull-to-refresh view with localized labels and one shared arrow
 * drawable. Each method takes a proxy for one end of the view from getLoadingLayoutProxy, then
 * sets that end's pull, refreshing and release labels and its indicator image. The two methods
 * configure different ends, so a view that needs both a header and a footer must be passed to both
 * methods.
 */
package cn.zalvoria.app.util;

import cn.zalvoria.R;
import cn.zalvoria.handmark.pulltorefresh.library.ILoadingLayout;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Sets the labels and the indicator of a pull-to-refresh view: initIndicator the pull-up footer,
 * initIndicatorStart the pull-down header.
 */
public class PullToRefreshHelper {

    public static void initIndicator(PullToRefreshBase<?> view) {
        // The (false, true) flags select only the end layout, so the start layout keeps whatever
        // labels it already had.
        ILoadingLayout end = view.getLoadingLayoutProxy(false, true);
        end.setPullLabel(view.getContext().getString(R.string.pull_to_refresh_from_bottom_pull_label));
        end.setRefreshingLabel(view.getContext().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        end.setReleaseLabel(view.getContext().getString(R.string.pull_to_refresh_from_bottom_release_label));
        end.setLoadingDrawable(view.getResources().getDrawable(R.drawable.default_indicator_arrow));
    }

    public static void initIndicatorStart(PullToRefreshBase<?> view) {
        ILoadingLayout start = view.getLoadingLayoutProxy(true, false);
        start.setPullLabel(view.getContext().getString(R.string.pull_to_refresh_pull_label));
        start.setRefreshingLabel(view.getContext().getString(R.string.pull_to_refresh_refreshing_label));
        start.setReleaseLabel(view.getContext().getString(R.string.pull_to_refresh_release_label));
        start.setLoadingDrawable(view.getResources().getDrawable(R.drawable.default_indicator_arrow));
    }
}
