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
        return Math.max(1, getNumColumns() > 0 ? getNumColumns() : 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headers == null || getChildCount() == 0 || !(getAdapter() instanceof Wrapper)) return;
        Wrapper w = (Wrapper) getAdapter();
        int first = getFirstVisiblePosition();
        if (first >= w.rows.size() || (first == 0 && getChildAt(0).getTop() >= getPaddingTop())) return;
        int item = w.rows.get(first);
        if (item < 0) item = -item - 1;
        long id = headers.getHeaderId(item);
        if (pinned == null || id != pinnedId) {
            pinned = headers.getHeaderView(item, pinned, this);
            pinnedId = id;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinned.layout(0, 0, width, pinned.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinned.draw(canvas);
        canvas.restore();
    }

    /** Grid cells: a header starts each group's row, empty cells fill the rest of the row and the group's last row. */
    private class Wrapper extends BaseAdapter {
        final StickyGridHeadersSimpleAdapter inner;
        /** Per cell: item index, -(item + 1) for the header cell of that item's group, or Integer.MIN_VALUE for a filler. */
        final List<Integer> rows = new ArrayList<>();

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

        void build() {
            rows.clear();
            int cols = columns();
            for (int i = 0; i < inner.getCount(); i++) {
                if (i == 0 || inner.getHeaderId(i) != inner.getHeaderId(i - 1)) {
                    while (rows.size() % cols != 0) rows.add(Integer.MIN_VALUE);
                    rows.add(-i - 1);
                    while (rows.size() % cols != 0) rows.add(Integer.MIN_VALUE);
                }
                rows.add(i);
            }
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            int i = rows.get(position);
            return i >= 0 ? inner.getItem(i) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int i = rows.get(position);
            if (i == Integer.MIN_VALUE) return inner.getViewTypeCount() + 1;
            return i < 0 ? inner.getViewTypeCount() : inner.getItemViewType(i);
        }

        @Override
        public boolean isEnabled(int position) {
            return rows.get(position) >= 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int i = rows.get(position);
            if (i >= 0) return inner.getView(i, convertView, parent);
            if (i == Integer.MIN_VALUE) return convertView != null ? convertView : new View(parent.getContext());
            return inner.getHeaderView(-i - 1, convertView, parent);
        }
    }
}
