// Stand-in for the support library's RecyclerView (android.support.v7.widget). The registry serves
// com.android.support:recyclerview-v7 28.0.0, but it needs support-compat 28, whose dependency
// android.arch.lifecycle:runtime is not served, and it clashes with the project's support-v4 r7.
// This is a LinearLayout that creates and binds one view holder per item of its adapter, laid out by
// its StaggeredGridLayoutManager (one row or column per span), rebound on notifyDataSetChanged().
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private Adapter<?> adapter;
    private LayoutManager layout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        bind();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) this.adapter.view = null;
        this.adapter = adapter;
        if (adapter != null) adapter.view = this;
        bind();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Unlike the library's RecyclerView, which creates views only for visible items and recycles
     * them, this removes and rebuilds a view for every item on each call and does no scrolling of
     * its own.
     */
    void bind() {
        removeAllViews();
        // A layout manager that is not a StaggeredGridLayoutManager fails this cast with a
        // ClassCastException, whereas the library's RecyclerView also accepts LinearLayoutManager
        // and others.
        StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layout;
        boolean vertical = grid.orientation == StaggeredGridLayoutManager.VERTICAL;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        if (adapter == null) return;
        LinearLayout line = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (i % grid.spanCount == 0) {
                line = new LinearLayout(getContext());
                line.setOrientation(vertical ? HORIZONTAL : VERTICAL);
                addView(line, vertical ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            View item = adapter.createAndBind(line, i);
            LayoutParams lp = vertical ? new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            line.addView(item, lp);
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return -1;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (view != null) view.bind();
        }

        View createAndBind(ViewGroup parent, int position) {
            VH holder = onCreateViewHolder(parent, getItemViewType(position));
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
