package cn.zalvoria.app.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Splits the grid's items into header sections; the counts returned by getCountForHeader over all
 * headers are expected to cover the adapter's items.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    /**
     * Get the number of headers in the data set.
     *
     * @return the number of headers in the data set.
     */
    int getNumHeaders();

    /**
     * Get the number of views that should be shown for this header.
     *
     * @param header the header to get the number of items for.
     * @return the number of views to show for this header
     */
    int getCountForHeader(int header);

    /**
     * Get a View that displays the header view at the specified position in the data set. You can
     * either create a View manually or inflate it from an XML layout file. When the header view is
     * stuck to the top of the GridView, this method is used to create the View being stuck to the
     * top.
     *
     * @param header      the header which should be shown
     * @param convertView the recycled header view. It is not guaranteed that this header view is not null.
     * @param parent      the parent that this view will eventually be attached to
     * @return а View corresponding to the data at the specified position.
     */
    View getHeaderView(int header, View convertView, ViewGroup parent);

}
