/*
 * Turns a StickyGridHeadersSimpleAdapter into a grid with a header row above each run of items
 * sharing a header id. The Wrapper adapter expands the items into a flat cell list, padding
 * headers and each group's last row to full rows with invisible cells, and rebuilds it whenever
 * the inner adapter notifies or its count changes. dispatchDraw then paints the header of the
 * first visible cell's group over the grid's top. Other adapters go to GridView unchanged.
 */
package cn.zalvoria.app.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组网格：StickyGridHeadersSimpleAdapter 的 getHeaderId 相同的相邻项为一组，每组前一行是 getHeaderView
 * 给出的组头，当前组的组头固定在顶部
 */
public class StickyGridHeadersGridView extends GridView {
    private StickyGridHeadersSimpleAdapter headers;
    private View pinned;
    private long pinnedId = Long.MIN_VALUE;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Forget the old adapter's header view so it is not reused as convertView.
        pinned = null;
        pinnedId = Long.MIN_VALUE;
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            headers = (StickyGridHeadersSimpleAdapter) adapter;
            super.setAdapter(new Wrapper(headers));
        } else {
            headers = null;
            super.setAdapter(adapter);
        }
    }

    private int columns() {
        // getNumColumns can be non-positive, such as before the first layout, and then one column
        // is assumed.
        return Math.max(1, getNumColumns() > 0 ? getNumColumns() : 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headers == null || headers.getCount() == 0 || getChildCount() == 0 || !(getAdapter() instanceof Wrapper)) return;
        Wrapper w = (Wrapper) getAdapter();
        int first = getFirstVisiblePosition();
        // At the very top, with the first cell not under the padding, the grid's own header cell
        // is fully shown, so nothing is pinned.
        if (first >= w.getCount() || (first == 0 && getChildAt(0).getTop() >= getPaddingTop())) return;
        int item = w.item(first);
        long id = headers.getHeaderId(item);
        // The header view is rebuilt, with the old one as convertView, only when the group
        // changes.
        if (pinned == null || id != pinnedId) {
            pinned = headers.getHeaderView(item, pinned, this);
            pinnedId = id;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Measured to the content width at its natural height, and drawn inside the padding.
        pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinned.layout(0, 0, width, pinned.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinned.draw(canvas);
        canvas.restore();
    }

    /**
     * Grid cells: each group starts a row with its header; a row is filled up with invisible copies of
     * its first cell, so that the row takes that cell's height.
     */
    private class Wrapper extends BaseAdapter {
        static final int ITEM = 0, HEADER = 1;
        final StickyGridHeadersSimpleAdapter inner;
        /** Per cell: {kind, item index, visible 1/0}. */
        final List<int[]> cells = new ArrayList<>();
        /** The item count the cells were built for: an adapter that changes its list without notifying is rebuilt. */
        int built = -1;

        Wrapper(StickyGridHeadersSimpleAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    build();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    build();
                    notifyDataSetInvalidated();
                }
            });
            build();
        }

        void fill(int kind, int item) {
            while (cells.size() % columns() != 0) cells.add(new int[]{kind, item, 0});
        }

        void sync() {
            if (built != inner.getCount()) build();
        }

        /**
         * Example with 3 columns and header ids A, A, A, A, B: header A plus 2 hidden header
         * cells, items 0 to 3, 2 hidden copies of item 3, header B plus 2 hidden, item 4, 2 hidden
         * copies of item 4; 15 cells.
         */
        void build() {
            built = inner.getCount();
            cells.clear();
            for (int i = 0; i < inner.getCount(); i++) {
                // A new group first pads the previous group's last row, so its header starts a
                // fresh row.
                if (i == 0 || inner.getHeaderId(i) != inner.getHeaderId(i - 1)) {
                    if (i > 0) fill(ITEM, i - 1);
                    cells.add(new int[]{HEADER, i, 1});
                    fill(HEADER, i);
                }
                cells.add(new int[]{ITEM, i, 1});
            }
            if (inner.getCount() > 0) fill(ITEM, inner.getCount() - 1);
        }

        /** The item whose group the cell at this position belongs to. */
        int item(int position) {
            sync();
            return position < cells.size() ? cells.get(position)[1] : 0;
        }

        @Override
        public int getCount() {
            sync();
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            sync();
            if (position >= cells.size()) return null;
            int[] c = cells.get(position);
            // Headers and padding cells give null, which isEnabled turns into disabled cells.
            return c[0] == ITEM && c[2] == 1 ? inner.getItem(c[1]) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One extra type for headers, numbered just past the inner adapter's types, so a
            // header view is recycled only into another header.
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            sync();
            if (position >= cells.size()) return ITEM_VIEW_TYPE_IGNORE;
            int[] c = cells.get(position);
            // Padding cells report the type of the cell they copy, so convertView matches what
            // getView asks the inner adapter for.
            return c[0] == HEADER ? inner.getViewTypeCount() : inner.getItemViewType(c[1]);
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            sync();
            if (position >= cells.size()) return new View(parent.getContext());
            int[] c = cells.get(position);
            View v = c[0] == HEADER ? inner.getHeaderView(c[1], convertView, parent) : inner.getView(c[1], convertView, parent);
            // Set on every call because a recycled view may come from a padding cell.
            v.setVisibility(c[2] == 1 ? View.VISIBLE : View.INVISIBLE);
            return v;
        }
    }
}
