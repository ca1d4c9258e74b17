package cn.zalvoria.app.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Simpler header contract in which each item position reports a header id; positions sharing an id
 * are shown under one header, and that id is what header click callbacks receive.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /**
     * Get a View that displays the header view at the specified position in the data set. You can
     * either create a View manually or inflate it from an XML layout file. When the header view is
     * stuck to the top of the GridView, this method is used to create the View being stuck to the
     * top.
     *
     * @param position    The position of the header to refresh
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the header at the specified position.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Get the ID that represents the header at the specified position.
     * This method functions as if it were optional; the adapter can return whatever ID
     * that it wants here. However in order to be used with {@link StickyGridHeadersGridView.OnHeaderClickListener}
     * this must be implemented.
     *
     * @param position The position
     * @return The id of the header at the specified position.
     */
    long getHeaderId(int position);
}
