// Stand-in for the support library's StaggeredGridLayoutManager (android.support.v7.widget): holds the
// span count and orientation that the RecyclerView stand-in lays its items out by.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int spanCount;
    final int orientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = Math.max(1, spanCount);
        this.orientation = orientation;
    }
}
