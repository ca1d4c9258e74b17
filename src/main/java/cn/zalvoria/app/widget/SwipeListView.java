/*
 * Lets one list row at a time slide left to reveal a strip rightViewWidth pixels wide. On press it
 * picks the row under the finger and closes any other open row. Once a horizontal move passes the
 * touch slop, it cancels normal list handling and scrolls the row itself. On release the row snaps
 * open or shut at the halfway point, and openedRow remembers the open row so the next press
 * elsewhere can close it.
 */
package cn.zalvoria.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 列表行可左滑，露出行右侧宽为 rightViewWidth 的操作区（行内 item_right）
 */
public class SwipeListView extends ListView {
    private final int touchSlop;
    /**
     * Stays 0 until set, and at 0 every offset clamps to 0, so no row can open.
     */
    private int rightViewWidth;
    private boolean headerViewCanSwipe = true;
    private float downX, downY;
    private int startScroll;
    private boolean swiping;
    private View touchedRow;
    private View openedRow;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightViewWidth(int rightViewWidth) {
        this.rightViewWidth = rightViewWidth;
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void setHeaderViewCanSwipe(boolean canSwipe) {
        this.headerViewCanSwipe = canSwipe;
    }

    /** 收起已滑开的行 */
    public void hiddenPreRight() {
        if (openedRow != null) {
            openedRow.scrollTo(0, 0);
            openedRow = null;
        }
    }

    /** 收起所有行 */
    public void hide() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
        openedRow = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                boolean header = position < getHeaderViewsCount();
                touchedRow = position == INVALID_POSITION || (header && !headerViewCanSwipe) ? null
                        : getChildAt(position - getFirstVisiblePosition());
                if (openedRow != null && openedRow != touchedRow) {
                    hiddenPreRight();
                }
                // Starting from the row's current scroll lets an open row be dragged shut; for
                // example, a start of 200 minus a 150 px drag right gives 50.
                startScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                // The move must pass the slop and be more horizontal than vertical, so vertical
                // drags still scroll the list.
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    // the list and the row stop tracking this gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touchedRow.scrollTo(offset(ev), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // Example: with width 200, a press at x 500 on a shut row and a release at 380
                    // gives offset 120, which is above 100, so the row snaps to 200 and is stored
                    // as open.
                    boolean open = offset(ev) > rightViewWidth / 2;
                    touchedRow.scrollTo(open ? rightViewWidth : 0, 0);
                    openedRow = open ? touchedRow : null;
                    swiping = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private int offset(MotionEvent ev) {
        // Clamps the starting scroll plus the leftward drag into the range 0 to rightViewWidth, so
        // dragging right from a shut row gives a negative value that clamps to 0.
        return Math.max(0, Math.min(rightViewWidth, startScroll + (int) (downX - ev.getX())));
    }
}
