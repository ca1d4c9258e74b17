/*
 * Shows the price-suggestion layout over the whole screen and closes it on the first finger lift
 * anywhere on it. Because the window fills the screen, every touch lands on the content view's
 * listener, which consumes each event and dismisses on ACTION_UP.
 */
package cn.zalvoria.ui.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.zalvoria.R;

/**
 * 全屏的价格建议弹窗，点任意处关闭
 */
public class SuggestPopupWindow extends PopupWindow {

    public SuggestPopupWindow(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_suggest, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Returning true for every action, ACTION_DOWN included, keeps the gesture on this view so
        // its ACTION_UP arrives here and closes the window.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
    }

    public void showPop(View anchor) {
        if (!isShowing()) {
            // Centred in the window that holds the anchor; the offsets are zero, so only the
            // anchor's window matters, not its position.
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }
}
