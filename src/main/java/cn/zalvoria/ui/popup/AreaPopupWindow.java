/*
 * Full-screen popup that builds an area wheel from cached areas, reports changes to the given
 * listener, and closes when a tap ends above the content panel.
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
import cn.zalvoria.app.widget.wheel.AreaWheel;
import cn.zalvoria.constant.WCache;

/**
 * 全屏的省市区选择弹窗，点内容上方的空白处关闭
 */
public class AreaPopupWindow extends PopupWindow {

    public AreaPopupWindow(Activity activity, AreaWheel.OnAreaChangeListener listener) {
        super(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.popup_area, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent background lets the full-screen popup show the screen behind it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        AreaWheel areaWheel = new AreaWheel(activity, view);
        areaWheel.setAreas(WCache.getAreas());
        areaWheel.setAreaChangeListener(listener);
        // The areas and the listener are set before initAreaPicker builds the picker.
        areaWheel.initAreaPicker();

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getY() < view.findViewById(R.id.pop_layout).getTop()) {
                    dismiss();
                }
                // Every touch is consumed, so nothing under the popup receives it.
                return true;
            }
        });
    }

    public void showPop(View anchor) {
        if (!isShowing()) {
            // Centered in the anchor's window; calling again while shown does nothing.
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }
}
