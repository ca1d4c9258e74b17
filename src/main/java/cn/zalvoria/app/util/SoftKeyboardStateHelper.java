/*
 * Tracks whether the soft keyboard is open by comparing the root view's height with the visible
 * window frame on each global layout pass. Registered listeners hear only changes between open and
 * closed. The constructor registers the helper on the view tree observer, so checks start with the
 * next layout pass.
 */
package cn.zalvoria.app.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据布局变化判断软键盘的打开和关闭：窗口可见区域比根视图矮 100dp 以上即认为键盘打开
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;
    private final List<SoftKeyboardStateListener> listeners = new ArrayList<SoftKeyboardStateListener>();
    private boolean opened;

    public SoftKeyboardStateHelper(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Example: a root 1920 px tall whose visible frame ends at 1100 gives 820, which counts as
        // open whenever the 100 dp threshold is below 820 px.
        int heightDiff = rootView.getRootView().getHeight() - r.bottom;
        boolean open = heightDiff > DensityUtils.dp2px(rootView.getContext(), 100);
        // opened starts false, so a layout pass with the keyboard closed notifies no one.
        if (open == opened) return;
        opened = open;
        for (SoftKeyboardStateListener l : listeners) {
            if (open) l.onSoftKeyboardOpened(heightDiff);
            else l.onSoftKeyboardClosed();
        }
    }

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }
}
