/*
 * Wraps a StickyListHeadersAdapter in a plain adapter whose rows are vertical LinearLayouts
 * holding the item view, with the group's header view above it when the row starts a group. After
 * the children are drawn, dispatchDraw paints the header of the first visible row's group at the
 * top and shifts it up as the next group's first row reaches it.
 */
package cn.zalvoria.app.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组列表：相邻且 getHeaderId 相同的行为一组，组的第一行上方显示该组标题；
 * 列表顶端始终画着第一可见行所在组的标题，下一组到来时被推上去
 */
public class StickyListHeadersListView extends ListView {
    private StickyListHeadersAdapter adapter;
    private View header;
    private long headerId;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final StickyListHeadersAdapter adapter) {
        this.adapter = adapter;
        header = null;
        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row this adapter returns is a LinearLayout, so a recycled convertView can
                // be cast.
                LinearLayout row = (LinearLayout) convertView;
                View item = null;
                if (row == null) {
                    row = new LinearLayout(getContext());
                    row.setOrientation(LinearLayout.VERTICAL);
                } else {
                    // The item view is always the last child; it is kept as the inner convertView,
                    // while any old header is dropped and a new one made.
                    item = row.getChildAt(row.getChildCount() - 1);
                    row.removeAllViews();
                }
                if (startsGroup(position)) {
                    row.addView(adapter.getHeaderView(position, null, row));
                }
                row.addView(adapter.getView(position, item, row));
                return row;
            }
        };
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Clearing the pinned header makes dispatchDraw request a fresh one after a data
                // change.
                header = null;
                rows.notifyDataSetChanged();
            }
        });
        super.setAdapter(rows);
    }

    private boolean startsGroup(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        if (adapter == null || getChildCount() == 0 || first >= adapter.getCount()) return;
        long id = adapter.getHeaderId(first);
        // The pinned header is passed back as convertView and replaced only when the group id
        // changes.
        if (header == null || id != headerId) {
            header = adapter.getHeaderView(first, header, this);
            headerId = id;
        }
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Uses the header's own height when its layout params give a positive one, otherwise its
        // natural height.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, getWidth(), header.getMeasuredHeight());
        int offset = 0;
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            if (startsGroup(first + i)) {
                // Example: a 40 px header and the next group's row top at 25 px give offset -15,
                // so the header's bottom meets that row; a top of 60 gives 0.
                offset = Math.min(0, getChildAt(i).getTop() - header.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }
}
